/*
 * Walks the user through the permissions passed in the launching intent's "required_permissions"
 * extra, showing one explanatory slide per permission in a ViewPager and returning each outcome to
 * the caller. onCreate maps each permission to a slide layout and wires the buttons. Allow starts
 * a runtime request or opens a settings screen. The permission callback, onActivityResult, Next
 * and Skip each record an outcome in the shared result intent and then move to the following
 * slide; after the last slide the intent is returned with result code 200 and the activity
 * finishes. The current pager position indexes both the permissions and layouts arrays, so the two
 * must stay the same length and order.
 */
package com.velratro.android.security.permission_slider;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velratro.android.security.K7Application;
import com.velratro.android.security.R;
import com.velratro.android.security.util.BFUtils;

public class PermissionSliderActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout dotsLayout;
    //String to store the permission that are required
    private String[] permissions;
    /**
     * Holds one extra per permission, keyed by the permission string, with a PackageManager grant
     * value as an int. A later write for the same key replaces the earlier one. The intent is
     * handed to setResult only once the slider passes its last slide.
     */
    private Intent resultintent = new Intent();
    private ImageView[] dots;
    /**
     * Layout resource for each slide, in the same order as permissions. checkpermissions fills it,
     * and a permission with no matching case there leaves 0 in its slot.
     */
    private int[] layouts;
    private Button btnSkip, btnNext,btnAllow,btnSettings;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layoutslider);
        mContext = this;

        // The array is read without a null check, so the launching intent must carry extras with
        // this key. Its length fixes the number of slides.
        permissions = getIntent().getExtras().getStringArray("required_permissions");
        layouts = new int[permissions.length];

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        btnSettings=findViewById(R.id.btn_settings);
        btnSkip = findViewById(R.id.btn_skip);
        btnNext = findViewById(R.id.btn_next);
        btnAllow=findViewById(R.id.btn_allow);

        // Runs after the buttons are found and before the adapter and dots are built, because it
        // fills layouts, which both of them read, and it sets btnAllow's visibility.
        checkpermissions();

        // adding bottom dots
        addBottomDots(0);

        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        // The listener is added after the adapter, so the first page is not handled by
        // onPageSelected; that page's buttons come from checkpermissions and onResume.
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this app's system details page so the user can change permissions by hand.
                // The slide's state is checked again in onResume when the user comes back.
                Uri packageUri = Uri.fromParts("package",
                        mContext.getPackageName(), null);
                Intent applicationDetailsSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                applicationDetailsSettingsIntent.setData(packageUri);
                startActivity(applicationDetailsSettingsIntent);
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the current slide's permission as denied, whatever its actual state, and
                // then advances. On the last slide getItem(1) equals layouts.length, so the result
                // is returned instead.
                int curpos = getItem(0);
                String permission = permissions[curpos];

                //Setting the result params
                resultintent.putExtra(permission, PackageManager.PERMISSION_DENIED);

                int nextpos = getItem(1);
                if (nextpos < layouts.length) {
                    viewPager.setCurrentItem(nextpos);
                } else {
                    // close dialog and append result
                    setResult(200, resultintent);
                    finish();
                }
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the current permission as granted without checking it. Next is made
                // visible by onPageSelected and onResume only when they find the permission
                // already granted.
                int curpos = getItem(0);
                String permission = permissions[curpos];

                //Setting the result params
                resultintent.putExtra(permission, PackageManager.PERMISSION_GRANTED);

                int nextpos = getItem(1);
                if (nextpos < layouts.length) {
                    viewPager.setCurrentItem(nextpos);
                } else {
                    // close dialog and append result
                    setResult(200, resultintent);
                    finish();
                }
            }
        });
        //if allow button is clicked then the permission of the current slide is requested
        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currpos = getItem(0);
                String permission = permissions[currpos];
                // Each case puts the slide's own permission first in the request array, because
                // onRequestPermissionsResult reads index 0 as that permission; companion
                // permissions follow it. The request code is the slide position. A permission with
                // no case here makes Allow do nothing.
                switch (permission){
                    case Manifest.permission.POST_NOTIFICATIONS:
                        requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},currpos);
                        break;
                    case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                        // On R and later this permission is not requested from here. The user is
                        // sent to the app details screen, and onResume checks the slide again on
                        // return.
                        if (BFUtils.isAtleastR()) {
                            Uri packageUri = Uri.fromParts("package",
                                    mContext.getPackageName(), null);
                            Intent applicationDetailsSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            applicationDetailsSettingsIntent.setData(packageUri);
                            startActivity(applicationDetailsSettingsIntent);
                        }
                        else
                            requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},currpos);
                        break;
                    case Manifest.permission.ACCESS_COARSE_LOCATION:
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},currpos);
                        break;
                    case Manifest.permission.READ_PHONE_STATE:
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_PHONE_NUMBERS},currpos);
                        break;
                    case Manifest.permission.CAMERA:
                        requestPermissions(new String[]{Manifest.permission.CAMERA},currpos);
                        break;
                    case Manifest.permission.READ_CONTACTS:
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS},currpos);

                        break;
                    case Manifest.permission.GET_ACCOUNTS:
                        requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},currpos);
                        break;
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        // On R and later, storage means all-files access, which is granted in a
                        // system screen. Its outcome arrives in onActivityResult under request
                        // code 1245.
                        if (BFUtils.isAtleastR()) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                            startActivityForResult(intent, 1245);

                        }
                        else
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},currpos);
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checks the current slide again, for example after returning from a settings screen, but
        // only on R and later. For READ_EXTERNAL_STORAGE the all-files access check replaces the
        // runtime permission check, the same as in onPageSelected.
        int curpos = viewPager.getCurrentItem();
        String permission = permissions[curpos];
        if (BFUtils.isAtleastR()) {
            if((permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))?Environment.isExternalStorageManager():(ActivityCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED)){
                btnAllow.setVisibility(View.GONE);
                btnSettings.setVisibility(View.GONE);
                btnNext.setVisibility(View.VISIBLE);
            }
            else{
                btnNext.setVisibility(View.GONE);
                btnAllow.setVisibility(View.VISIBLE);
                btnSettings.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 1245:
                // The value is read from Environment.isExternalStorageManager, not from
                // resultCode. Any other request code records nothing, but the slider still
                // advances below.
                resultintent.putExtra(permissions[getItem(0)],(Environment.isExternalStorageManager())?PackageManager.PERMISSION_GRANTED:PackageManager.PERMISSION_DENIED);
                break;
            default:

                break;
        }
        // Check for next slide and if present then transition to the slide else close activity
        int nextpos = getItem(1);
        if (nextpos < layouts.length) {
            viewPager.setCurrentItem(nextpos);
        } else {
            // close dialog and append result
            setResult(200, resultintent);
            finish();
        }
    }

    /*
 The result of request is then evaluated here to switch to next slide if present
  */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request gives empty arrays: nothing is recorded and the slider moves on.
        if (grantResults.length > 0) {
            // This is the callback's own array, which hides the field of the same name. Index 0 is
            // the first permission in the request, the slide's own permission, and it is also the
            // key used for the rationale flag below.
            String permission=permissions[0];
            //For location requests only the result of the slide's own location permission is stored.
            if(permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)||permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                for(int i=0;i<permissions.length;i++)
                    if(permissions[i].equals(permission))
                        resultintent.putExtra(permissions[i], grantResults[i]);
            }
            else
                resultintent.putExtra(permissions[0], grantResults[0]);
            // A denial for which the system no longer offers a rationale is saved as true (never
            // ask again) under K7Application.PERMISSIONS_STATUS, keyed by the permission. A denial
            // that still allows a rationale is saved as false.
            if(grantResults[0] == PackageManager.PERMISSION_DENIED) {
                boolean neverask=!shouldShowRequestPermissionRationale(permission);
                BFUtils.saveInPrefStore(mContext, K7Application.PERMISSIONS_STATUS, permission, neverask);
            }
        }

        // Check for next slide and if present then transition to the slide else close activity
        int nextpos = getItem(1);
        // Advancing is relative to the current page. For example, with three permissions a result
        // on page 2 gives nextpos 3, which is not below 3, so the activity finishes with code 200.
        if (nextpos < layouts.length) {
            viewPager.setCurrentItem(nextpos);
        } else {
            // close dialog and append result
            setResult(200, resultintent);
            finish();
        }
    }

    //method to check which layout to be shown in the explanation slider
    private void checkpermissions(){
        // curpos starts at -1 and is incremented before use, so the first permission fills index
        // 0. For example, {CAMERA, READ_CONTACTS} puts the camera layout at 0 and the contacts
        // layout at 1.
        int curpos=-1;
        for(String permission:permissions) {
            curpos++;
            switch (permission) {
                case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                    // Background location and storage use a separate layout on R and later,
                    // matching the settings-screen flows in the Allow handler.
                    layouts[curpos] = BFUtils.isAtleastR()?R.layout.permission_location_r_slider:R.layout.permission_location_slider;
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    layouts[curpos] = R.layout.permission_location_slider;
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    layouts[curpos] = R.layout.permission_readphonestate_slider;
                    break;
                case Manifest.permission.READ_CONTACTS:
                    layouts[curpos] = R.layout.permission_readcontacts_slider;
                    break;
                case Manifest.permission.CAMERA:
                    layouts[curpos] = R.layout.permission_camera_slider;
                    break;
                case Manifest.permission.GET_ACCOUNTS:
                    layouts[curpos] = R.layout.permission_getaccount_slider;
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    layouts[curpos] = BFUtils.isAtleastR() ? R.layout.permission_storage_slider_r:R.layout.permission_storage_slider;
                    break;
                case Manifest.permission.POST_NOTIFICATIONS:
                    layouts[curpos] = R.layout.permission_notification_slider;
                    break;
            }
        }
        btnAllow.setVisibility(View.VISIBLE);
    }

    private void addBottomDots(int currentPage) {
        // Rebuilds every dot on each call: the old views are removed, the dot at currentPage gets
        // the orange drawable and the others get the black one.
        dots = new ImageView[layouts.length];
        LinearLayout .LayoutParams params  = new LinearLayout.LayoutParams(15,15); //use it if using linearlayout for the dotslayout
        // The dots are given these 40 by 40 pixel params, centred in the parent with a 5 pixel
        // left margin, and one instance is shared by every dot.
        RelativeLayout.LayoutParams params1= new RelativeLayout.LayoutParams(40,40);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        params1.setMargins(5, 0, 0, 0);
        params.width=30;
        params.height=30;
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageResource((i == currentPage) ?R.drawable.orange_dot:R.drawable.black_dot);
            dots[i].setLayoutParams(params1);
            dotsLayout.addView(dots[i]);
        }
    }

    /**
     * Returns an offset from the current page. An argument of 0 gives the current index into
     * permissions and layouts; 1 gives the next index, which equals layouts.length on the last
     * page.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    //  viewpager change listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Moves the highlight to the new page, then shows Next if the page's permission is
            // already held, or Allow if it is not. The Settings button is hidden in both cases.
            addBottomDots(position);
            boolean permission_granted;
            String permission=permissions[position];
            // All-files access replaces the runtime check only for storage on R and later; every
            // other permission uses checkSelfPermission.
            if (BFUtils.isAtleastR() && permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                permission_granted=Environment.isExternalStorageManager();
            else
                permission_granted=(ActivityCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED);

            if (permission_granted) {
                btnAllow.setVisibility(View.GONE);
                btnSettings.setVisibility(View.GONE);
                btnNext.setVisibility(View.VISIBLE);
            }
            else {
                btnNext.setVisibility(View.GONE);
                btnAllow.setVisibility(View.VISIBLE);
                btnSettings.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Making status bar transparent
     */
    private void changeStatusBarColor() {
        // Applies only on Lollipop and later. The window must draw its system bar background
        // before the transparent status bar colour takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void btn_Click(View view) {
    }

    /**
     * Builds one page per entry in layouts by inflating it into the pager's container. The page
     * view itself is returned as the page's key object, so isViewFromObject compares by identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;



        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflates with attachToRoot false and then adds the view explicitly, so the view is
            // attached to the container only once.
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            // The page count follows layouts, which has the same length as permissions.
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this position, when ViewPager no
            // longer keeps that page.
            View view = (View) object;
            container.removeView(view);
        }
    }
    }
