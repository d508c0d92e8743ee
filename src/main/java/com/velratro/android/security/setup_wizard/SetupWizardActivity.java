/*
 * Hosts the three-page setup wizard in a ViewPager and keeps three dot indicators in step with the
 * selected page. During creation it also connects to the Play install referrer service. Once the
 * connection reports OK, it reads the referrer details, logs them and ends the connection. Other
 * response codes are only logged or ignored.
 */
package com.velratro.android.security.setup_wizard;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.velratro.android.security.R;

public class SetupWizardActivity extends FragmentActivity {
    private ViewPager setupWizardPager = null;
    ImageView[] pageIndicators;
private InstallReferrerClient installReferrerClient;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_wizard);
        // Sized to 3 to match the adapter's page count. goToPage skips any indicator the layout
        // does not provide.
        pageIndicators = new ImageView[3];
        pageIndicators[0] = findViewById(R.id.page_indicator_1);
        pageIndicators[1] = findViewById(R.id.page_indicator_2);
        pageIndicators[2] = findViewById(R.id.page_indicator_3);

        setupWizardPager = findViewById(R.id.setup_wizard_pager);
        SetupWizardFragmentPagerAdapter setupWizardPageAdapter = new SetupWizardFragmentPagerAdapter(getSupportFragmentManager(), this);
        setupWizardPager.setAdapter(setupWizardPageAdapter);
        // Only page selection is acted on, and the scroll callbacks are left empty.
        setupWizardPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                goToPage(position);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Started after the pager is set up. The referrer result arrives later through the
        // listener, so creation does not wait for it.
        this.getInstallReferrerInfo();
    }

    /**
     * Marks the dot at pageNo as current and all others black. It only changes the dots and does
     * not move the pager; a pageNo outside 0–2 leaves all three black.
     */
    public void goToPage(int pageNo) {
        for (int i = 0; i < pageIndicators.length; i++) {
            if (pageIndicators[i] == null)
                continue;
            if (i == pageNo)
                pageIndicators[i].setImageResource(R.drawable.current_page_dot);
            else
                pageIndicators[i].setImageResource(R.drawable.black_dot);
        }
    }
    private void getInstallReferrerInfo() {
         installReferrerClient =InstallReferrerClient.newBuilder(this).build();
            // The callback runs later, so the client is kept in a field for the callback and
            // getReferrerUser to read and close.
            installReferrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int resCode) {
                switch (resCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:

                        try {
                            // Referrer details are read only after the OK code, and the connection
                            // is ended once they are logged.
                            getReferrerUser();
                            installReferrerClient.endConnection();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;

                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                            Log.v("SetupWizard","SERVICE DISCONNECTED");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            Log.v("SetupWizard","Service unavailable");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                            Log.v("SetupWizard","Developer Error");
                            break;
                        default:
                            break;


                    }
                }
                @Override
                public void onInstallReferrerServiceDisconnected() {
                    Log.v("SetupWizard","onInstall referrer Disconnected");
                }
            });
    }
    /**
     * Reads the referrer string, the click and install-begin times in seconds, and the instant-app
     * flag. It logs them colon-separated and neither stores nor returns anything.
     */
    private void getReferrerUser() throws RemoteException {
        ReferrerDetails referrerDetails=installReferrerClient.getInstallReferrer();
        String referrerUrl=referrerDetails.getInstallReferrer();
        long referredClickTime=referrerDetails.getReferrerClickTimestampSeconds();
        long installBeginTime=referrerDetails.getInstallBeginTimestampSeconds();
        boolean instantExperienceLaunched=referrerDetails.getGooglePlayInstantParam();
        Log.v("Referrer Details :",referredClickTime+" : "+installBeginTime+" : "
                +instantExperienceLaunched+" : "+referrerUrl);
    }
}
