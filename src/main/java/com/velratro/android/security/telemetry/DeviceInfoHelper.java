/*
 * Collects a snapshot of device facts into one DeviceInfoObj. It records model and maker, the
 * release-code name found by reflection, Wi-Fi and mobile state with an address ending in 255,
 * uptime in seconds, the unknown-sources setting, disk encryption through TeleUtil, the security
 * patch level, app lists built from DatabaseHelper rows and a root check. getAllDeviceInfo fills
 * everything in a fixed order and returns the instance's devInfo object. isRooted tries the
 * build-tag test first, then the su-path and su-launch test.
 */
package com.velratro.android.security.telemetry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.Formatter;

import com.velratro.android.security.db_manager.db_util.DatabaseHelper;
import com.velratro.android.security.db_manager.entities.ApplistDetails;
import com.velratro.android.security.util.BFUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoHelper {
    private static Context mContext;
    public DeviceInfoHelper(Context context) {
        // The application context is stored, not the caller's. Because the field is static, each
        // new helper replaces the context seen by every other instance.
        this.mContext = context.getApplicationContext();
    }
    /**
     * Created once per helper. Each getAllDeviceInfo call refills and returns this same object, so
     * values not set again on a later call keep their earlier content.
     */
    DeviceInfoObj devInfo = new DeviceInfoObj();

    public DeviceInfoObj getAllDeviceInfo() {
        devInfo.setModelName(Build.MODEL);
        devInfo.setMakeName(Build.MANUFACTURER);

        // The name is that of the version code whose value is this device's SDK level.
        final Field[] fields = Build.VERSION_CODES.class.getFields();
        // Stays empty when no constant matches, giving "Android " with a trailing space. The loop
        // does not break, so if several constants match, the last one in getFields order wins.
        String osName = "";
        try {
            for (Field field : fields)
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == Build.VERSION.SDK_INT)
                    osName = field.getName();
        } catch (IllegalAccessException e) {}
        devInfo.setOsName("Android "+osName);
        devInfo.setOsVer(Build.VERSION.RELEASE);


        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each network entry is checked by type name. When both Wi-Fi and mobile are connected,
        // the address from whichever entry is processed later overwrites the earlier one in
        // gInfoIP.
        NetworkInfo[] netInfo = connManager.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) {
                    devInfo.setInternetWifi(true);
                    //Get the Wi-Fi IP address
                    WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

                    //Replace the last address part with 255 (broadcast address)
                    try {
                        // Null or empty addresses pass through untouched. For IPv6 the last colon
                        // group is replaced: "fe80::1" cuts to "fe80:" and becomes "fe80::255".
                        if (ip != null && !ip.equals("")) {
                            if (ip.contains(".")) {
                                ip = ip.substring(0, ip.lastIndexOf('.'));
                                ip = ip + ".255";
                            } else if (ip.contains(":")) {
                                ip = ip.substring(0, ip.lastIndexOf(':'));
                                ip = ip + ":255";
                            }
                        }
                    }catch (StringIndexOutOfBoundsException e){
                        // keep the address as it was
                    }
                    devInfo.setgInfoIP(ip);
                }else
                    devInfo.setInternetWifi(false);
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) {
                    devInfo.setInternetData(true);
                    //Get the mobile IP address
                    String ip = getMobileIPAddress();
                    //Replace the last address part with 255 (broadcast address)
                    try {
                        if (ip != null && !ip.equals("")) {
                            if (ip.contains(".")) {
                                ip = ip.substring(0, ip.lastIndexOf('.'));
                                ip = ip + ".255";
                            } else if (ip.contains(":")) {
                                ip = ip.substring(0, ip.lastIndexOf(':'));
                                ip = ip + ":255";
                            }
                        }
                    }catch (StringIndexOutOfBoundsException e){
                        // keep the address as it was
                    }
                    devInfo.setgInfoIP(ip);
                }else
                    devInfo.setInternetData(false);
        }
        /*--------------------------- Mobile Uptime--------------------------------------------*/
        long uptimeMillis = SystemClock.elapsedRealtime();
        // elapsedRealtime counts from boot including deep sleep; integer division truncates, so
        // 90500 ms is recorded as "90".
        long uptimeSeconds = uptimeMillis / 1000L;
        devInfo.setMobileUptime(String.valueOf(uptimeSeconds));

        /*------------------------Install from Unknown Sources----------------------------------*/
        if (BFUtils.isAtleastO()) {
            devInfo.unKnownResource = false;
        }
        else {
            try {
                devInfo.unKnownResource = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

        /*-------------------------Device Encrypted----------------------------------------------*/

        TeleUtil utilTele= new TeleUtil(mContext);
        devInfo.setDes(utilTele.getDES());

        /*-----------------------------Android Security Patch---------------------------------------------*/
        if (BFUtils.isAtleastM()) {
            // Build.VERSION.SECURITY_PATCH exists only from API 23, so older releases get an empty
            // string instead.
            devInfo.setAspl(Build.VERSION.SECURITY_PATCH);
        }
        else {
            devInfo.setAspl("");
        }
        /*-------------------------Installed App end scanned App information-----------------------------------*/
        JSONArray androidApps = new JSONArray();
        JSONArray systemApps = new JSONArray();
        // Stays null unless fetchByStatus returns rows, so setPHAList can receive null while both
        // app arrays are empty, not null.
        JSONArray pha = null;
        DatabaseHelper dbHelper = new DatabaseHelper(mContext);

        //-----------------------PHA only app collect---------------------------------------------------//
        List<ApplistDetails> scannedApp = dbHelper.fetchByStatus();
        // The whole app list, user and system alike, is built only when at least one row came back
        // from fetchByStatus; otherwise both arrays are sent empty.
        if (scannedApp.size() != 0) {
            pha = new JSONArray();
            List<ApplistDetails> allApps = dbHelper.fetchApps();
            for (int j = 0; j < allApps.size(); j++) {
                JSONObject appJson = new JSONObject();
                final int type,modifiedStatus;
                try {
                    String pckName = allApps.get(j).getPackageName();
                    type = allApps.get(j).getType();
                    modifiedStatus=allApps.get(j).getModStatus();
                    appJson.put("AN", allApps.get(j).getAppName());
                    appJson.put("PN",pckName);
                    appJson.put("VER", allApps.get(j).getVersion());
                    appJson.put("UT", allApps.get(j).getUpdateTime());
                    appJson.put("IT", allApps.get(j).getInstallTime());
                    appJson.put("TP", type);
                    appJson.put("MS", modifiedStatus);

                    // Type 0 is a user app and 1 a system app, matching how TeleUtil.storeAppData
                    // derives type from FLAG_SYSTEM. Any other value lands in neither array.
                    if(type==0)
                        androidApps.put(appJson);
                    else if(type==1)
                        systemApps.put(appJson);
                    // Only apps flagged this way get an extra entry in the pha array, keyed by
                    // package name and carrying the modification status again.
                    if (allApps.get(j).isPlayprotected()) {
                        JSONObject phaJson = new JSONObject();
                        phaJson.put("PN",pckName);
                        phaJson.put("CAT", allApps.get(j).getPhaPojo().getCate());
                        phaJson.put("SHA", allApps.get(j).getPhaPojo().getSha());
                        phaJson.put("store", allApps.get(j).getPhaPojo().getStore_name());
                        phaJson.put("marketName", allApps.get(j).getPhaPojo().getMarket_name());
                        phaJson.put("MS",modifiedStatus);
                        pha.put(phaJson);
                    }

                } catch (JSONException e) {
                    // A failing put skips the rest of that app's fields; anything already added to
                    // the arrays stays there.
                    e.printStackTrace();
                }

            }
        }
        devInfo.setUserAppList(androidApps);
        devInfo.setSysAppList(systemApps);
        devInfo.setDeviceRooted(isRooted());
        devInfo.setPHAList(pha);
        //-----------------------End PHA only app collect---------------------------------------------------//
        return devInfo;
    }

    /**
     * Walks interfaces in enumeration order and returns the first non-loopback address. It returns
     * "" when none exists or when any exception occurs, including a null enumeration passed to
     * Collections.list.
     */
    public static String getMobileIPAddress()
    {
        String ipaddress="";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        ipaddress = addr.getHostAddress();
                        return ipaddress;
                    }
                }
            }
        } catch (final Exception e) {}
        return "";
    }
    /*--------------------Rooted code---------------------------------------*/
    public boolean isRooted() {

        // first test
        if (checkDeviceTags())
            return true;
        // second test
        try {
            // Any exception from the second test is swallowed and counts as not rooted.
            if (checkRootMethod2())
                return true;
        } catch (Exception e) {}

        return false;

    }

    //for second test---------------------------------------------------------
    private boolean checkRootMethod2() {
        // Finding any one of these paths is enough to report the device as rooted.
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su","/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su","/system/bin/failsafe/su", "/data/local/su","/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists())
                return true;
        }
        // Success only means the process could be started, since exec throws when no "su" is found
        // on the path. Its output is never read; it is destroyed at once.
        if (canExecuteCommand("su"))
            return true;

        return false;
    }

    private boolean canExecuteCommand(String command) {
        boolean executedSuccesfully;
        try {
            // exec throws IOException when the process cannot be started. destroy ends the process
            // right away, so only the ability to start it is tested.
            Runtime.getRuntime().exec(command).destroy();
            executedSuccesfully = true;
        } catch (Exception e) {
            executedSuccesfully = false;
        }

        return executedSuccesfully;
    }

    //for first test---------------------------------------------------------
    private boolean checkDeviceTags() {
        String buildTags = android.os.Build.TAGS;
        // Builds signed with test keys carry "test-keys" in their tags. A null tag string counts
        // as not rooted.
        if (buildTags != null && buildTags.contains("test-keys"))
            return true;
        return false;
    }


}
