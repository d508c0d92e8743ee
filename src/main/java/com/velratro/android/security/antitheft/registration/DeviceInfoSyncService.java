/*
 * Signs in hourly with the stored email and password while the anti-theft status is Registered,
 * then posts device data to the device registration path with the session cookie. start()
 * schedules a repeating alarm that starts this service and stop() cancels it. Both build the same
 * PendingIntent, so the cancel matches. A success response saves RegistrationComplete and the
 * device id and cancels the alarm, which ends the cycle; failures are only logged and wait for the
 * next alarm. onStartCommand runs the work on a new thread and ignores a start while a pass is in
 * progress.
 */
package com.velratro.android.security.antitheft.registration;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.velratro.android.security.config.BaseConfig;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.User;
import com.velratro.android.security.antitheft.comm.APIResponse;
import com.velratro.android.security.antitheft.comm.APIResponseStatus;
import com.velratro.android.security.network.HTTPManager;
import com.velratro.android.security.util.BFUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceInfoSyncService extends Service {
    private static final String LOG_TAG = "DeviceInfoSyncService";
    private static final String REGISTER_DEVICE_PATH = "/devices/new/";
    private AntiTheftConfig config;
    private boolean isRunning = false;

    public static void start(Context context){
        AntiTheftConfig config = AntiTheftConfig.load(context);
        // Only the Registered state schedules the alarm; a missing config or any other state,
        // RegistrationComplete included, leaves none.
        if(config != null && config.getRegistrationStatus() == RegistrationStatus.Registered) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            // The first trigger is now and then about every hour; RTC_WAKEUP wakes the device, and
            // newer Android versions may batch and delay repeating alarms.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, getRecurringSyncIntent(context));
        }
    }

    public static void stop(Context context){
        // AlarmManager.cancel matches alarms by the intent's action, data, type, class and
        // categories, so a freshly built PendingIntent still cancels the scheduled one.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        alarmManager.cancel(getRecurringSyncIntent(context));
    }

    private static PendingIntent getRecurringSyncIntent(Context context){
        Intent intent = new Intent(context, DeviceInfoSyncService.class);
        if (BFUtils.isAtleastM()) {
            // Request code 0 and the same component make every call refer to the same
            // PendingIntent, and FLAG_CANCEL_CURRENT replaces any existing one; FLAG_IMMUTABLE is
            // passed only from Android M, where it was added.
            return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT| PendingIntent.FLAG_IMMUTABLE);
        }
        else{
            return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
    }

    @Override
    public void onCreate() {
        config = AntiTheftConfig.load(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A plain boolean set here and cleared on the worker thread; it only blocks starts that
        // arrive while a pass is running.
        if(!isRunning) {
            isRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    User user = User.getInstance();
                    // A failed sign-in skips the post, and the alarm starts the service again an
                    // hour later.
                    if (user.signIn(config.getEmail(), config.getPassword()).getStatus() == APIResponseStatus.LoginSuccess) {
                        sendDeviceInfo(user.getCookie());
                    }
                    // The service stops after every pass and the alarm restarts it, so no state is
                    // kept between passes except the saved config.
                    stopSelf();
                    isRunning = false;
                }
            }).start();
        }
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void sendDeviceInfo(String cookie){
        Gson gson = new Gson();
        String registerDeviceUrl = BaseConfig.TrackerUrl() + REGISTER_DEVICE_PATH;
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // Only device_data is sent, with no userInfo; the account is tied to the request by the
        // cookie passed with the post.
        parameters.put("device_data", getDeviceData());
        String jsonRequestData = gson.toJson(parameters);

        HTTPManager.Response response = HTTPManager.getInstance().post(registerDeviceUrl, jsonRequestData, cookie);
        try {
            // As in registration, a null or unparseable body or a null status throws into the
            // catch, which only logs.
            APIResponse deviceRegistrationResponse = gson.fromJson(response.getResponseBody(),APIResponse.class);
            switch (deviceRegistrationResponse.getStatus()) {
                case DeviceRegistrationSuccess:
                    config.setRegistrationStatus(RegistrationStatus.RegistrationComplete);
                    config.setDeviceId(deviceRegistrationResponse.getDeviceid());
                    config.save(this);
                    // Cancelling the alarm ends the hourly cycle, and with the status no longer
                    // Registered, start() will not schedule it again.
                    DeviceInfoSyncService.stop(this);
                    break;
                default:
                    Log.e(LOG_TAG, "Device Registration Failed : "
                            + deviceRegistrationResponse.getMessage());
            }
        }catch (Exception e)
        {
            Log.e(LOG_TAG, "Device Registration Failed : " + e);
        }
    }

    /**
     * A lighter payload than the one sent at registration: it carries no push id, phone number or
     * PIN, and the device info has no OS version or language.
     */
    private HashMap<String, Object> getDeviceData() {
        HashMap<String, Object> deviceData = new HashMap<String, Object>();
        deviceData.put("DeviceInfo", getDeviceInfo());
        deviceData.put("HardwareInfo", getHardwareInfo());
        deviceData.put("AvailApps", getAvailableApps());
        deviceData.put("NetworkInfo", getNetworkInfo());
        deviceData.put("StorageInfo", getStorageInfo());
        deviceData.put("UID", "234232ewsdfsdffs");

        return deviceData;
    }

    private Object[] getStorageInfo() {
        List<HashMap<String, String>> storageInfo = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> storageItemInfo = new HashMap<String, String>();
        storageItemInfo.put("Model", "");
        storageItemInfo.put("Device Name", "");
        storageItemInfo.put("Vendor", "");
        storageItemInfo.put("Size", "");
        storageItemInfo.put("Device Type", "");
        storageInfo.add(storageItemInfo);
        return storageInfo.toArray();
    }

    private Object[] getNetworkInfo() {
        List<HashMap<String, String>> networkInfo = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> networkItemInfo = new HashMap<String, String>();
        networkItemInfo.put("Interface Name", "");
        networkItemInfo.put("MAC Address", "");
        networkItemInfo.put("Vendor", "");
        networkInfo.add(networkItemInfo);
        return networkInfo.toArray();
    }

    private HashMap<String, Object> getAvailableApps() {
        HashMap<String, Object> appsInfo = new HashMap<String, Object>();
        appsInfo.put("BrowserApps", new String[] {});
        appsInfo.put("EmailApps", new String[] {});
        return appsInfo;
    }

    private HashMap<String, String> getDeviceInfo() {
        HashMap<String, String> deviceInfo = new HashMap<String, String>();
        deviceInfo.put("Device Name", android.os.Build.PRODUCT);
        deviceInfo.put("Operating System", "Android");
        deviceInfo.put("Architecture", android.os.Build.CPU_ABI);
        deviceInfo.put("Type", "mobile");
        return deviceInfo;
    }

    private HashMap<String, Object> getHardwareInfo() {
        HashMap<String, Object> hardwareInfo = new HashMap<String, Object>();
        hardwareInfo.put("Motherboard", getMotherboardInfo());
        hardwareInfo.put("CPU", getCpuInfo());
        hardwareInfo.put("Firmware", getFirmwareInfo());
        hardwareInfo.put("RAM", getRamInfo());
        return hardwareInfo;
    }

    private HashMap<String, String> getMotherboardInfo() {
        HashMap<String, String> motherboardInfo = new HashMap<String, String>();
        motherboardInfo.put("Vendor", android.os.Build.BOARD);
        motherboardInfo.put("Product", "");
        motherboardInfo.put("Version", "");
        motherboardInfo.put("Serial Number", "");
        return motherboardInfo;
    }

    private HashMap<String, String> getCpuInfo() {
        HashMap<String, String> cpuInfo = new HashMap<String, String>();
        cpuInfo.put("Speed", "");
        cpuInfo.put("Model", android.os.Build.CPU_ABI);
        cpuInfo.put("Number of Cores", "");
        return cpuInfo;
    }

    private HashMap<String, String> getFirmwareInfo() {
        HashMap<String, String> firmwareInfo = new HashMap<String, String>();
        firmwareInfo.put("Vendor", "");
        firmwareInfo.put("Version", "");
        firmwareInfo.put("Release", "");
        firmwareInfo.put("ROM Size", "");
        return firmwareInfo;
    }

    private HashMap<String, String> getRamInfo() {
        HashMap<String, String> ramInfo = new HashMap<String, String>();
        // RAM size is sent empty here, unlike the computed size in AntiTheftRegistrationService.
        ramInfo.put("Size", "");
        return ramInfo;
    }
}
