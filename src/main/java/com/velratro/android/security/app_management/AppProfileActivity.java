/*
 * Shows details of one installed app passed in the launching intent: label, icon, size, live
 * process figures, and network usage for today, the last seven days and the last thirty days.
 * onCreate reads the K7AppProfile extra and fills networkStats. On M and later it queries
 * NetworkStatsManager in an AsyncTask; below M it reads a local database. It then builds three
 * ready-made sections that the radio tabs swap into one container. While the activity is resumed,
 * appInfoFetcher repeatedly runs updateAppStats on a worker thread, which writes process figures
 * into appProfile, and then updateView copies them to the text views on the UI thread.
 */
package com.velratro.android.security.app_management;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velratro.android.security.R;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.network_monitor.NetworkLogDBHelper;
import com.velratro.android.security.network_monitor.NetworkStat;
import com.velratro.android.security.network_monitor.NetworkStats;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.security.util.K7Tasks;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class AppProfileActivity extends K7Activity {
    /**
     * Holds this activity so the inner classes and helpers can reach resources, services and
     * permission checks.
     */
    Context context;

    /**
     * Chooses the icon a network row gets in getSubSection; the TOTAL row gets no icon.
     */
    public enum AppInfoType {DATA, WiFi, ROAMING, TOTAL}
    /**
     * Set once in createNetworkSection; the tab listener swaps which of the three is inside
     * mNetworkStatsContainer. On M and later they stay null until the background query has
     * finished.
     */
    private ViewGroup mMonthView;
    private ViewGroup mWeekView;
    private ViewGroup mTodayView;

    /**
     * Profile taken from the intent; updateAppStats mutates it on a worker thread and updateView
     * reads it on the UI thread.
     */
    K7AppProfile appProfile;
    /**
     * Filled once, either by GetNetworkStats.doInBackground or synchronously from
     * NetworkLogDBHelper, and read by createNetworkSection.
     */
    NetworkStats networkStats;

    ImageView icon = null;
    TextView title = null;
    TextView appSize = null;
    TextView memUsage = null;
    TextView cpuUsage = null;
    TextView threads = null;
    TextView services = null;
    private LinearLayout mNetworkStatsContainer;

    /**
     * Created in onCreate on the main thread, so every appInfoFetcher posted to it runs on the
     * main thread and must hand its blocking work to another thread.
     */
    Handler handler = null;
    /**
     * Written in onResume and onPause and read in the rescheduling block; all three run on the
     * main thread.
     */
    private boolean resumed = false;
    /**
     * One polling pass. It may start on the main thread through the handler or on a plain thread
     * from onResume. Either way, it moves the blocking shell and ActivityManager calls onto a
     * fresh thread.
     */
    Runnable appInfoFetcher = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Blocks on shell commands such as ps, top and cat, which is why it runs off
                    // the UI thread.
                    updateAppStats();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateView();
                            // Reschedules on the UI thread, and only while resumed, so a pass that
                            // ends after onPause starts no more. Only one next pass is ever queued,
                            // so a pass still running on resume joins the new chain.
                            if (resumed) {
                                handler.removeCallbacks(appInfoFetcher);
                                // The 3000 ms delay counts from the end of one pass, so the real
                                // period is three seconds plus however long the shell commands
                                // took.
                                handler.postDelayed(appInfoFetcher, 3000);
                            }
                        }
                    });
                }
            }).start();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.app_profile);

        // A Handler made without a Looper binds to the current thread's looper, here the main one.
        handler = new Handler();
        context = this;

        icon = findViewById(R.id.app_profile_icon);
        title = findViewById(R.id.app_profile_title);
        appSize = findViewById(R.id.app_profile_size);
        memUsage = findViewById(R.id.app_profile_mem_usage);
        cpuUsage = findViewById(R.id.app_profile_cpu_usage);
        threads = findViewById(R.id.app_profile_threads);
        services = findViewById(R.id.app_profile_services);

        Intent intent = getIntent();
        if (intent != null) {
            PackageManager pm = getPackageManager();
            if (pm != null) {
                // The key must match the one used by whatever starts this screen; without the
                // extra, the activity finishes below.
                appProfile = intent.getParcelableExtra("app_profile");
                if (appProfile != null) {
                    if (appProfile.getPackageInfo().applicationInfo != null) {
                        // Copies the uid onto the profile because both the network queries and
                        // getNumServices match on it.
                        appProfile.setUid(appProfile.getPackageInfo().applicationInfo.uid);
                    }
                    CharSequence applicationLabel = pm.getApplicationLabel(appProfile.getPackageInfo().applicationInfo);
                    // Falls back to the package name when the package manager gives no label.
                    title.setText(applicationLabel == null ? appProfile.getPackageInfo().packageName : applicationLabel);

                    // NameNotFoundException is thrown when the package manager has no package of
                    // that name; the icon view then keeps what the layout set.
                    try {
                        icon.setImageDrawable(
                                pm.
                                        getApplicationIcon(
                                                appProfile.getPackageInfo().packageName
                                        )
                        );
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e("K7Activity", "Could not fetch package & icon");
                    }
                } else {
                    // The return stops the rest of onCreate from running against a null profile.
                    finish();
                    return;
                }
            }

        }

        // Shows the raw number from getAppSize with no unit formatting.
        appSize.setText(String.valueOf(appProfile.getAppSize()));

        // On M and later the usage comes from the system service, and the section is built later
        // in onPostExecute. Below M it is read and built right away.
        if (BFUtils.isAtleastM()) {
            GetNetworkStats getNetworkStats = new GetNetworkStats(appProfile.getUid());
            getNetworkStats.execute();
        } else {
            NetworkLogDBHelper networkLogDBHelper = new NetworkLogDBHelper(AppProfileActivity.this);
            networkStats = networkLogDBHelper.getNetworkStats(appProfile.getUid());
            createNetworkSection();
        }



        RadioGroup radioGroup = findViewById(R.id.app_profile_tab_button_container);
        // Each case replaces the container's content with the prebuilt section for the chosen tab.
        // A case does nothing until createNetworkSection has run, because the container field and
        // the section views are null before that.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.app_info_tab_today:
                        if (mNetworkStatsContainer != null) {
                            if (mTodayView != null) {
                                mNetworkStatsContainer.removeAllViews();
                                mNetworkStatsContainer.addView(mTodayView);
                            }
                        }
                        break;
                    case R.id.app_info_tab_weekly:
                        if (mNetworkStatsContainer != null) {
                            if (mTodayView != null) {
                                mNetworkStatsContainer.removeAllViews();
                                mNetworkStatsContainer.addView(mWeekView);
                            }
                        }
                        break;
                    case R.id.app_info_tab_monthly:
                        if (mNetworkStatsContainer != null) {
                            if (mTodayView != null) {
                                mNetworkStatsContainer.removeAllViews();
                                mNetworkStatsContainer.addView(mMonthView);
                            }
                        }
                        break;
                }
                // Applies the light font again to the container, so that section views attached
                // after onCreate's root-wide pass also get it.
                changeDefaultFont((ViewGroup)findViewById(R.id.app_profile_network_container), BFUtils.getTypeFaceRobotoLight(context));


            }
        });
        // setTabFonts runs after this call, so its bold condensed typefaces are the last ones
        // applied to the tabs, button and titles.
        changeDefaultFont((ViewGroup) findViewById(R.id.app_profile_root_view), BFUtils.getTypeFaceRobotoLight(this));
        setTabFonts();
    }

    /**
     * Sets a bold condensed typeface on the three tabs, the system-info button, the page title and
     * the app title. Each lookup is null-checked, so a layout lacking one of these views still
     * works.
     */
    private void setTabFonts() {
        RadioButton today= findViewById(R.id.app_info_tab_today);
        if (today != null) {
            today.setTypeface(BFUtils.getTypeFaceRobotoBoldCondensed(context));
        }
        RadioButton weekly = findViewById(R.id.app_info_tab_weekly);
        if (weekly != null) {
            weekly.setTypeface(BFUtils.getTypeFaceRobotoBoldCondensed(context));
        }
        RadioButton monthly = findViewById(R.id.app_info_tab_monthly);
        if (monthly != null) {
            monthly.setTypeface(BFUtils.getTypeFaceRobotoBoldCondensed(context));
        }
        Button systemInfoButton = findViewById(R.id.app_profile_system_info);
        if (systemInfoButton != null) {
            systemInfoButton.setTypeface(BFUtils.getTypeFaceRobotoBoldCondensed(context));
        }
        // This local shadows the field; the field, which holds the app label view, is reached
        // through this.title below.
        TextView title = findViewById(R.id.app_info_page_titile);
        if (title != null) {
            title.setTypeface(BFUtils.getTypeFaceRobotoBoldCondensed(context));
        }
        if (this.title != null) {
            this.title.setTypeface(BFUtils.getTypeFaceRobotoBoldCondensed(context));

        }
    }

    /**
     * The constructor runs on the calling UI thread and fetches the service and subscriber id.
     * doInBackground runs the three range queries off the UI thread. onPostExecute builds the
     * views back on the UI thread.
     */
    class GetNetworkStats extends AsyncTask<Void, Void, Void> {

        int uid;
        /**
         * Stays null on Q and later, or when READ_PHONE_STATE is not granted, and is passed
         * unchanged as the subscriber id of every mobile query.
         */
        String subscriptionId = null;
        android.app.usage.NetworkStatsManager networkStatsManager = null;

        public GetNetworkStats(int uid) {
            this.uid = uid;
            // Returning here leaves networkStatsManager null, which makes doInBackground skip all
            // queries.
            if (!BFUtils.isAtleastM()) {
                return;
            }

            networkStatsManager = (android.app.usage.NetworkStatsManager) getSystemService(Context.NETWORK_STATS_SERVICE);
            // Reading the subscriber id needs READ_PHONE_STATE, so the permission is checked
            // before the call.
            if (!BFUtils.isAtleastQ()) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String[] reqPermission = new String[]{Manifest.permission.READ_PHONE_STATE};
                if (K7Tasks.checkRequiredPermission(context, reqPermission) == PackageManager.PERMISSION_GRANTED) {
                    subscriptionId = tm.getSubscriberId();
                }
            }
        }


        @Override
        protected Void doInBackground(Void... params) {
            // Assigned before the null check, so onPostExecute always finds a non-null
            // networkStats to read, even when no query ran.
            networkStats = new NetworkStats();

            if (networkStatsManager==null) {
                return null;
            }

            // Each method writes only its own period's stat and builds its own Calendar, so the
            // order of these calls does not change the results.
            setNetworkStatsMonth();
            setNetworkStatsToday();
            setNetworkStatsWeek();

            return null;
        }

        /**
         * Sums this app's traffic from local midnight today up to now into the day stat. Mobile
         * bytes and Wi-Fi bytes are collected by two queries; from N on, roaming buckets of either
         * network go to the roaming totals instead.
         */
        private void setNetworkStatsToday() {
            if (!BFUtils.isAtleastM()) {
                return;
            }

            Calendar cal = new GregorianCalendar();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            android.app.usage.NetworkStats uidStats = networkStatsManager.queryDetailsForUid(
                    ConnectivityManager.TYPE_MOBILE,
                    subscriptionId,
                    cal.getTimeInMillis(),
                    System.currentTimeMillis(),
                    uid);

            long mobileTxBytes = 0, mobileRxBytes = 0;
            long roamingTxBytes = 0, roamingRxBytes = 0;
            android.app.usage.NetworkStats.Bucket bucket = new android.app.usage.NetworkStats.Bucket();
            // getNextBucket overwrites the one reused Bucket on each call, so its byte counts are
            // added before the next call.
            while (uidStats.hasNextBucket()) {
                uidStats.getNextBucket(bucket);

                // Bucket.getRoaming exists only from N. Below N every mobile bucket counts as
                // mobile, and the roaming totals stay 0.
                if (BFUtils.isAtleastN()) {
                    if (bucket.getRoaming() == android.app.usage.NetworkStats.Bucket.ROAMING_YES) {
                        roamingRxBytes += bucket.getRxBytes();
                        roamingTxBytes += bucket.getTxBytes();
                        continue;
                    }
                }

                mobileRxBytes += bucket.getRxBytes();
                mobileTxBytes += bucket.getTxBytes();
            }
            // Closes the first result before the variable is reused for the Wi-Fi query.
            uidStats.close();

            // Wi-Fi queries pass an empty subscriber id. Roaming buckets found here are added to
            // the same roaming totals as mobile ones, so the roaming figure can combine both
            // networks.
            uidStats = networkStatsManager.queryDetailsForUid(
                    ConnectivityManager.TYPE_WIFI,
                    "",
                    cal.getTimeInMillis(),
                    System.currentTimeMillis(),
                    uid);

            long wifiTxBytes = 0, wifiRxBytes = 0;

            android.app.usage.NetworkStats.Bucket wifiBucket = new android.app.usage.NetworkStats.Bucket();
            while (uidStats.hasNextBucket()) {
                uidStats.getNextBucket(wifiBucket);

                if (BFUtils.isAtleastN()) {
                    if (wifiBucket.getRoaming() == android.app.usage.NetworkStats.Bucket.ROAMING_YES) {
                        roamingRxBytes += wifiBucket.getRxBytes();
                        roamingTxBytes += wifiBucket.getTxBytes();
                        continue;
                    }
                }

                wifiRxBytes += wifiBucket.getRxBytes();
                wifiTxBytes += wifiBucket.getTxBytes();
            }
            uidStats.close();

            // All six totals are written only after both queries are done, so the stat never holds
            // a half-updated period.
            networkStats.getDayStat().setMobileTxBytes(mobileTxBytes);
            networkStats.getDayStat().setMobileRxBytes(mobileRxBytes);
            networkStats.getDayStat().setRoamingTxBytes(roamingTxBytes);
            networkStats.getDayStat().setRoamingRxBytes(roamingRxBytes);
            networkStats.getDayStat().setWifiTxBytes(wifiTxBytes);
            networkStats.getDayStat().setWifiRxBytes(wifiRxBytes);
        }

        private void setNetworkStatsWeek() {
            if (!BFUtils.isAtleastM()) {
                return;
            }

            Calendar cal = new GregorianCalendar();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            // Moving back 7 - 1 = 6 days from today's midnight makes the window seven calendar
            // days including today. For example, on a Wednesday it starts at 00:00 on the previous
            // Thursday.
            cal.add(Calendar.DAY_OF_MONTH, -7 + 1);

            android.app.usage.NetworkStats uidStats = networkStatsManager.queryDetailsForUid(
                    ConnectivityManager.TYPE_MOBILE,
                    subscriptionId,
                    cal.getTimeInMillis(),
                    System.currentTimeMillis(),
                    uid);

            long mobileTxBytes = 0, mobileRxBytes = 0;
            long roamingTxBytes = 0, roamingRxBytes = 0;
            android.app.usage.NetworkStats.Bucket bucket = new android.app.usage.NetworkStats.Bucket();
            while (uidStats.hasNextBucket()) {
                uidStats.getNextBucket(bucket);

                if (BFUtils.isAtleastN()) {
                    if (bucket.getRoaming() == android.app.usage.NetworkStats.Bucket.ROAMING_YES) {
                        roamingRxBytes += bucket.getRxBytes();
                        roamingTxBytes += bucket.getTxBytes();
                        continue;
                    }
                }

                mobileRxBytes += bucket.getRxBytes();
                mobileTxBytes += bucket.getTxBytes();
            }
            uidStats.close();

            uidStats = networkStatsManager.queryDetailsForUid(
                    ConnectivityManager.TYPE_WIFI,
                    "",
                    cal.getTimeInMillis(),
                    System.currentTimeMillis(),
                    uid);

            long wifiTxBytes = 0, wifiRxBytes = 0;

            android.app.usage.NetworkStats.Bucket wifiBucket = new android.app.usage.NetworkStats.Bucket();
            while (uidStats.hasNextBucket()) {
                uidStats.getNextBucket(wifiBucket);

                if (BFUtils.isAtleastN()) {
                    if (wifiBucket.getRoaming() == android.app.usage.NetworkStats.Bucket.ROAMING_YES) {
                        roamingRxBytes += wifiBucket.getRxBytes();
                        roamingTxBytes += wifiBucket.getTxBytes();
                        continue;
                    }
                }

                wifiRxBytes += wifiBucket.getRxBytes();
                wifiTxBytes += wifiBucket.getTxBytes();
            }
            uidStats.close();

            networkStats.getWeekStat().setMobileTxBytes(mobileTxBytes);
            networkStats.getWeekStat().setMobileRxBytes(mobileRxBytes);
            networkStats.getWeekStat().setRoamingTxBytes(roamingTxBytes);
            networkStats.getWeekStat().setRoamingRxBytes(roamingRxBytes);
            networkStats.getWeekStat().setWifiTxBytes(wifiTxBytes);
            networkStats.getWeekStat().setWifiRxBytes(wifiRxBytes);
        }

        private void setNetworkStatsMonth() {
            if (!BFUtils.isAtleastM()) {
                return;
            }

            Calendar cal = new GregorianCalendar();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            // Moving back 30 days from today's midnight covers the thirty previous days plus
            // today. For example, on day 31 of a month the window starts at 00:00 on day 1.
            cal.add(Calendar.DAY_OF_MONTH, -30);

            android.app.usage.NetworkStats uidStats = networkStatsManager.queryDetailsForUid(
                    ConnectivityManager.TYPE_MOBILE,
                    subscriptionId,
                    cal.getTimeInMillis(),
                    System.currentTimeMillis(),
                    uid);

            long mobileTxBytes = 0, mobileRxBytes = 0;
            long roamingTxBytes = 0, roamingRxBytes = 0;
            android.app.usage.NetworkStats.Bucket bucket = new android.app.usage.NetworkStats.Bucket();
            while (uidStats.hasNextBucket()) {
                uidStats.getNextBucket(bucket);
                if (BFUtils.isAtleastN()) {
                    if (bucket.getRoaming() == android.app.usage.NetworkStats.Bucket.ROAMING_YES) {
                        roamingRxBytes += bucket.getRxBytes();
                        roamingTxBytes += bucket.getTxBytes();
                        continue;
                    }
                }

                mobileRxBytes += bucket.getRxBytes();
                mobileTxBytes += bucket.getTxBytes();
            }
            uidStats.close();

            uidStats = networkStatsManager.queryDetailsForUid(
                    ConnectivityManager.TYPE_WIFI,
                    "",
                    cal.getTimeInMillis(),
                    System.currentTimeMillis(),
                    uid);

            long wifiTxBytes = 0, wifiRxBytes = 0;

            android.app.usage.NetworkStats.Bucket wifiBucket = new android.app.usage.NetworkStats.Bucket();
            while (uidStats.hasNextBucket()) {
                uidStats.getNextBucket(wifiBucket);
                if (BFUtils.isAtleastN()) {
                    if (wifiBucket.getRoaming() == android.app.usage.NetworkStats.Bucket.ROAMING_YES) {
                        roamingRxBytes += wifiBucket.getRxBytes();
                        roamingTxBytes += wifiBucket.getTxBytes();
                        continue;
                    }
                }

                wifiRxBytes += wifiBucket.getRxBytes();
                wifiTxBytes += wifiBucket.getTxBytes();
            }
            uidStats.close();

            networkStats.getMonthStat().setMobileTxBytes(mobileTxBytes);
            networkStats.getMonthStat().setMobileRxBytes(mobileRxBytes);
            networkStats.getMonthStat().setRoamingTxBytes(roamingTxBytes);
            networkStats.getMonthStat().setRoamingRxBytes(roamingRxBytes);
            networkStats.getMonthStat().setWifiTxBytes(wifiTxBytes);
            networkStats.getMonthStat().setWifiRxBytes(wifiRxBytes);
        }

        /**
         * Runs on the UI thread. Only InflateException is caught, in which case the failure is
         * logged and the network section is left unbuilt.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                createNetworkSection();
            } catch (InflateException inflateException) {
                Log.i("K7Activity", "InflateException" + inflateException);
            }
        }
    }

    /**
     * Builds all three period sections up front, so tab changes only swap views, and shows today's
     * section by default. It must run on the UI thread after networkStats is set, since it reads
     * that field with no null check.
     */
    private void createNetworkSection() {
        mNetworkStatsContainer = findViewById(R.id.app_profile_network_container);
        mTodayView = getTimeGroupedNetworkSection(mNetworkStatsContainer, networkStats.getDayStat());
        mWeekView = getTimeGroupedNetworkSection(mNetworkStatsContainer, networkStats.getWeekStat());
        mMonthView = getTimeGroupedNetworkSection(mNetworkStatsContainer, networkStats.getMonthStat());

        if(mNetworkStatsContainer!=null)
        {
            if(mTodayView!=null)
            {
                mNetworkStatsContainer.addView(mTodayView);
            }
        }
    }

    /**
     * Inflates with attachToRoot false, so the caller decides when the section joins the
     * container. It then fills it with four rows in a fixed order: mobile data, roaming, Wi-Fi,
     * total.
     */
    private ViewGroup getTimeGroupedNetworkSection(ViewGroup parentLayout, NetworkStat netStat) {
        ViewGroup parentview = (ViewGroup) getLayoutInflater().inflate(R.layout.app_profile_network_section, parentLayout, false);
        LinearLayout networkSectionItem = parentview.findViewById(R.id.app_profile_network_section_item);

        // Show carrier data
        View carrierDataItem = getSubSection(AppInfoType.DATA, networkSectionItem, netStat.getMobileRxBytes(), netStat.getMobileTxBytes(), netStat.getMobileBytes());

        // Show roaming data
        View carrierRoamingItem = getSubSection(AppInfoType.ROAMING, networkSectionItem,
                netStat.getRoamingRxBytes(), netStat.getRoamingTxBytes(), netStat.getRoamingBytes());

        // Show wifi
        View wifiItem = getSubSection(AppInfoType.WiFi, networkSectionItem, netStat.getWifiRxBytes(), netStat.getWifiTxBytes(), netStat.getWifiBytes());

        // Show total
        View totalItem = getSubSection(AppInfoType.TOTAL, networkSectionItem, netStat.getRxBytes(), netStat.getTxBytes(), netStat.getBytes());

        networkSectionItem.addView(carrierDataItem);
        networkSectionItem.addView(carrierRoamingItem);
        networkSectionItem.addView(wifiItem);
        networkSectionItem.addView(totalItem);

        return parentview;
    }

    /**
     * Inflates one row and fills its received, sent and total cells through
     * BFUtils.getDisplayBytes. It then picks the icon by type. Each child view is null-checked, so
     * a row layout lacking one simply shows less.
     */
    private View getSubSection(AppInfoType appInfoType, ViewGroup parent, long rx, long tx, long total) {
        View carrierView = getLayoutInflater().inflate(R.layout.app_profile_network_section_sub_type, parent, false);
        if (carrierView != null) {
            ImageView networkIcon = carrierView.findViewById(R.id.network_icon);
            TextView txView = carrierView.findViewById(R.id.network_tx_value);
            TextView rxView = carrierView.findViewById(R.id.network_rx_value);
            TextView totalView = carrierView.findViewById(R.id.network_total_value);

            if (txView != null) {
                txView.setText(BFUtils.getDisplayBytes(tx));
            }
            if (rxView != null) {
                rxView.setText(BFUtils.getDisplayBytes(rx));
            }
            if (totalView != null) {
                totalView.setText(BFUtils.getDisplayBytes(total));
            }

            switch (appInfoType) {
                case DATA:
                    if (networkIcon != null) {
                        networkIcon.setImageResource(R.drawable.three_g_icon);
                    }
                    break;
                case WiFi:
                    if (networkIcon != null) {
                        networkIcon.setImageResource(R.drawable.wifi_icon);
                    }
                    break;
                case ROAMING:
                    if (networkIcon != null) {
                        networkIcon.setImageResource(R.drawable.roaming_icon);
                    }
                    break;
                case TOTAL:
                    if (networkIcon != null) {
                        // Clears both the image and the background so the total row shows no icon,
                        // even if the layout set one.
                        networkIcon.setImageBitmap(null);
                        networkIcon.setBackgroundResource(0);
                    }
                    break;
            }

        }
        return carrierView;
    }

    @Override
    public void onResume() {
        super.onResume();

        setHelpDialogTexts(R.string.help_dlg_app_info_title, R.string.help_dlg_app_info_message);


        // Set before the first pass starts, so that pass reschedules itself when it ends.
        resumed = true;
        // The first pass starts at once on a plain thread instead of through the handler, so
        // figures appear without waiting three seconds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                appInfoFetcher.run();
            }
        }).start();
    }

    @Override
    public void onPause() {
        // Cancels the pass waiting in the handler queue, and a pass still running posts no next
        // one, so polling stops while the screen is not visible.
        resumed = false;
        handler.removeCallbacks(appInfoFetcher);
        super.onPause();
    }

    /**
     * Posts its work to the UI thread, so callers on any thread can use it. A not-running profile
     * shows the not_running string in all four fields; otherwise memory is shown with a KB unit,
     * matching the kilobyte PSS value from getMemUsage.
     */
    private void updateView() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appProfile.isRunning()) {
                    memUsage.setText(appProfile.getMemUsage() + " KB");
                    cpuUsage.setText(appProfile.getCpuUsage() + "");
                    threads.setText(appProfile.getNumThreads() + "");
                    services.setText(appProfile.getNumServices() + "");
                } else {
                    String notRunning = BFUtils.findStringById(context, R.string.not_running);
                    memUsage.setText(notRunning);
                    cpuUsage.setText(notRunning);
                    threads.setText(notRunning);
                    services.setText(notRunning);
                }
            }
        });
    }

    /**
     * Sets all five process fields on appProfile in every branch, using zeros and running false
     * when no process is found. Below Lollipop the process is looked up through
     * getRunningAppProcesses; from Lollipop on, the pid comes from shell ps output and the figures
     * are read by pid.
     */
    private void updateAppStats() {

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager.RunningAppProcessInfo appInfo = getRunningApp(am);
            if (appInfo == null) {
                appProfile.setRunning(false);
                appProfile.setMemUsage(0);
                appProfile.setCpuUsage(0);
                appProfile.setNumThreads(0);
                appProfile.setNumServices(0);
            } else {
                appProfile.setRunning(true);
                appProfile.setMemUsage(getMemUsage(am, appInfo));
                appProfile.setCpuUsage(getCpuUsage(appInfo));
                appProfile.setNumThreads(getNumThreads(appInfo));
                appProfile.setNumServices(getNumServices(am));
            }
        } else {
            String pid = null;
            // Look up the pid of the package through the shell
            String result = BFUtils.runCommand("ps " + appProfile.getPackageInfo().packageName);
            // getPID skips the header line, so a package with no process yields only the header
            // and a null pid.
            pid = getPID(result);
            Log.v("K7Activity", "*** " + pid);

            if (pid == null) {
                appProfile.setRunning(false);
                appProfile.setMemUsage(0);
                appProfile.setCpuUsage(0);
                appProfile.setNumThreads(0);
                appProfile.setNumServices(0);
            } else {
                Log.v("K7Activity", "** " + pid);

                // For a ps data line such as "u0_a12  4567 ...", getPID returns "4567", the first
                // non-empty word after the user column.
                int pidNum = Integer.parseInt(pid);
                // top lists processes by process name, which can differ from the package name used
                // with ps above.
                String processName = appProfile.getPackageInfo().applicationInfo.processName;
                appProfile.setRunning(true);
                appProfile.setMemUsage(getMemUsage(am, pidNum));
                appProfile.setCpuUsage(getCpuUsage(processName));
                appProfile.setNumThreads(getNumThreads(pidNum));
                appProfile.setNumServices(getNumServices(am));
            }
        }
    }

    /**
     * Asks for memory info of exactly one pid and returns that entry's total PSS in kilobytes, or
     * 0 if the array is null.
     */
    private int getMemUsage(ActivityManager am, ActivityManager.RunningAppProcessInfo appInfo) {
        Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(new int[]{appInfo.pid});
        if (memInfo != null) {
            return memInfo[0].getTotalPss();
        } else {
            return 0;
        }
    }

    /**
     * Same lookup as the overload above, by raw pid; this one is used from Lollipop on.
     */
    private int getMemUsage(ActivityManager am, int pid) {
        Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(new int[]{pid});
        if (memInfo != null) {
            return memInfo[0].getTotalPss();
        } else {
            return 0;
        }
    }

    /**
     * Runs top once and takes the first line containing the process name anywhere in its text. It
     * reads the third whitespace-separated field, or the fourth when the third lacks a percent
     * sign, because top's column layout varies. For example, "1234 0 5% S ..." gives fields[2] =
     * "5%" and returns 5. A missing line, a short line or a non-integer value like "5.2" gives 0.
     */
    private int getCpuUsage(String proc) {
        String topOut = BFUtils.runCommand("top -n 1");

        String line = getLineContaining(topOut, proc);
        String cpuStr = "0%";
        if (line != null) {

            try {
                cpuStr = line.trim().split(" +")[2].trim();
                if (!cpuStr.contains("%")) {
                    cpuStr = line.trim().split(" +")[3].trim();
                }
            } catch (ArrayIndexOutOfBoundsException exp) {
                Log.d("K7Activity", "Some other format!!");
            }
        }
        if (cpuStr.contains("%")) {
            String cpuValue = cpuStr.replaceAll("%", "");
            try {
                return Integer.parseInt(cpuValue.trim());
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Same parsing as the String overload, with the name taken from the process info; this one is
     * used below Lollipop.
     */
    private int getCpuUsage(ActivityManager.RunningAppProcessInfo appInfo) {
        String topOut = BFUtils.runCommand("top -n 1");

        String line = getLineContaining(topOut, appInfo.processName);
        String cpuStr = "0%";
        if (line != null) {

            try {
                cpuStr = line.trim().split(" +")[2].trim();
                if (!cpuStr.contains("%")) {
                    cpuStr = line.trim().split(" +")[3].trim();
                }
            } catch (ArrayIndexOutOfBoundsException exp) {
                Log.d("K7Activity", "Some other format!!");
            }
        }
        if (cpuStr.contains("%")) {
            String cpuValue = cpuStr.replaceAll("%", "");
            try {
                return Integer.parseInt(cpuValue.trim());
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Reads /proc/<pid>/status through the shell and finds the Threads line. It then strips the
     * spaces (getLineContaining already removed tabs) and takes the part after the colon. For
     * example, "Threads:\t17" becomes "Threads:17" and then 17. When the line is missing or has no
     * colon, the result is 0.
     */
    private int getNumThreads(ActivityManager.RunningAppProcessInfo appInfo) {
        String command = "cat /proc/" + appInfo.pid + "/status";
        String threads = BFUtils.runCommand(command);
        threads = getLineContaining(threads, "Threads");
        if (threads != null) {
            threads = threads.replace(" ", "");
            try {
                threads = threads.split(":")[1].trim();
            } catch (ArrayIndexOutOfBoundsException exp) {
                Log.d("K7Activity", "Some other format!!");
                threads = "0";
            }
        } else {
            threads = "0";
        }
        return Integer.parseInt(threads.trim());
    }

    /**
     * Same parsing as the overload above, by raw pid; this one is used from Lollipop on.
     */
    private int getNumThreads(int pid) {
        String command = "cat /proc/" + pid + "/status";
        String threads = BFUtils.runCommand(command);
        threads = getLineContaining(threads, "Threads");
        if (threads != null) {
            threads = threads.replace(" ", "");
            try {
                threads = threads.split(":")[1].trim();
            } catch (ArrayIndexOutOfBoundsException exp) {
                Log.d("K7Activity", "Some other format!!");
                threads = "0";
            }
        } else {
            threads = "0";
        }
        return Integer.parseInt(threads.trim());
    }

    /**
     * Counts running services whose uid equals the profile's uid, among at most 1000 returned by
     * the system. Other packages sharing that uid are counted too.
     */
    private int getNumServices(ActivityManager am) {
        int numServices = 0;

        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(1000);
        for (ActivityManager.RunningServiceInfo rsi : runningServices) {
            if (rsi.uid == appProfile.getUid()) {
                ++numServices;
            }
        }
        return numServices;
    }

    /**
     * Removes every tab from the whole output before splitting on newlines, so returned lines
     * contain only spaces. It returns the first line containing the key anywhere, or null when
     * none does.
     */
    private String getLineContaining(String source, String key) {
        source = source.replace("\t", "");
        String[] lines = source.split("\\n");
        for (String line : lines) {
            if (line.contains(key)) {
                return line;
            }
        }
        return null;
    }

    private String getPID(String input) {
        input = input.replace("\t", "");
        String[] lines = input.split("\\n");
        for (int cntr = 1; cntr < lines.length; cntr++) {
            if (lines[cntr].equals("")) {
                continue;
            }
            String[] words = lines[cntr].split(" ");
            for (int cntr1 = 1; cntr1 < words.length; cntr1++) {
                Log.v("K7Activity", "*1*  " + words[cntr1]);
                if (words[cntr1].equals("")) {
                    continue;
                }
                return words[cntr1];
            }
        }
        return null;
    }

    /**
     * Returns the first running process whose package list includes this app's package, or null
     * when none does.
     */
    private ActivityManager.RunningAppProcessInfo getRunningApp(ActivityManager am) {
        List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : procInfo) {
            String[] appNames = info.pkgList;
            for (String appName : appNames) {
                if (appName.equals(appProfile.getPackageInfo().packageName)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Returns the total size in whole megabytes of the filesystem holding the folder; integer
     * division happens before widening to float. For example, 1,000,000 blocks of 4096 bytes give
     * 4,096,000,000 / 1024 / 1024 = 3906.
     */
    private float getSize(File folder) {
        StatFs stat = new StatFs(folder.getPath());
        long blockCount = stat.getBlockCount();
        long blockSize = stat.getBlockSize();

        long totalSize = (blockCount * blockSize) / 1024 / 1024;
        return totalSize;
    }

    /**
     * Opens the system's details screen for this package. From API 9 it uses the standard settings
     * action with a package: URI. Older releases get an explicit settings component, and the extra
     * key differs on Froyo.
     */
    public void onSystemInfoClicked(View view) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3 and above
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", appProfile.getPackageInfo().packageName, null);
            intent.setData(uri);
        } else { // below 2.3
            final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");

            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, appProfile.getPackageInfo().packageName);
        }

        startActivity(intent);
    }
}
