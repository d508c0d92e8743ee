/*
 * Registers the device with the anti-theft server when a push registration id exists and
 * anti-theft registration is not yet complete. Each start runs on a new thread, an atomic flag
 * keeps passes from overlapping, and the thread stops the service when it is done. registerDevice
 * copies the stored account email and password into the config and posts a JSON body of user info
 * and device data. On a success status it saves the completed status and the returned device id,
 * then broadcasts the completion action that AntiTheftRegistrationActivity listens for. Rejected
 * responses are retried at once by recursion up to a limit, while exceptions end the pass with the
 * failure action.
 */
package com.velratro.android.security.antitheft.registration;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.velratro.android.security.config.BaseConfig;
import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.comm.APIResponse;
import com.velratro.android.security.network.HTTPManager;
import com.velratro.android.security.util.BFUtilCommon;
import com.velratro.android.security.util.BFUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class AntiTheftRegistrationService extends Service {
    public static final String PREF_FILE_NAME = "Registration";
    public static final String EXTRA_KEY_REGISTER_USER = "register_user";

    public static final String EXTRA_KEY_EMAIL = "email";
    public static final String EXTRA_KEY_PASSWORD = "password";
    public static final String EXTRA_KEY_USERNAME = "username";

    /**
     * Paths appended to BaseConfig.TrackerUrl(); within this class only REGISTER_DEVICE_PATH is
     * requested.
     */
    public static final String SIGNIN_PATH = "/user/login/";
    private static final String SIGNUP_PATH = "/user/signup/";
    public static final String FORGOT_PW_PATH = "/user/forgot/step1/";
    public static final String CHANGE_PW_PATH = "/user/updateprofile/";
    public static final String FORGOT_PIN_PATH = "/devices/forgotPIN/";
    public static final String UPDATE_DEVICE_DATA = "/devices/updatedevicedata/";

    private static final Random random = new Random();
    private static final String LOG_TAG = "DeviceRegistration";
    private static final String PREF_KEY_DEVICE_DATA_SENT = "device_data_sent";
    private static final String REGISTER_DEVICE_PATH = "/devices/new/";
    /**
     * A rejected response is retried while numAttempts is at most this value, so with 5 the
     * requests go out on attempts 1 to 6 and the failure broadcast follows the sixth rejection.
     */
    private static final int MAX_ATTEMPTS = 5;

    private Context context;
    private AntiTheftConfig config;
    private Gson gson;
    /**
     * Shared by every thread started from onStartCommand; numAttempts below is touched only by the
     * thread that won this flag.
     */
    private final AtomicBoolean alreadyRunning = new AtomicBoolean(false);
    /**
     * Counts requests in the current pass; it is reset to 0 when a pass begins and raised before
     * each request.
     */
    private int numAttempts;

    @Override
    public void onCreate(){
        context = this;
        // Loaded once per service instance; registerDevice changes and saves this same object.
        config = AntiTheftConfig.load(this);
        gson = new Gson();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (BFUtils.isAtleastO()) {
            stopForeground(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Static entry point for callers that hold only a Context; it starts the service the same way
     * the activity does.
     */
    public static void start(Context context)
    {
        Intent i = new Intent(context, AntiTheftRegistrationService.class);
        context.startService(i);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only one pass runs while the flag is set; it is tested and set in one step. A
                // start that finds it set skips registration but still stops the service.
                if(alreadyRunning.compareAndSet(false, true)){

                    numAttempts = 0;
                    // A null or empty id means push registration has not finished, so the server
                    // request is skipped and the push-id failure action is broadcast instead.
                    String regId = BFUtilCommon.getRegistrationId(context);


                    // If anti-theft registration is not complete, try registering the device
                    if(config.getRegistrationStatus() != RegistrationStatus.RegistrationComplete){
                        if(regId != null && !regId.equals("")){
                            registerDevice();
                        } else {
                            Intent intent = new Intent("com.velratro.android.security.ANTI_THEFT_REGISTRATION_FAILED_FCM");
                            sendBroadcast(intent);

                        }
                    }
                    // Cleared before stopSelf, so a start that arrives while the service is still
                    // alive can run a new pass.
                    alreadyRunning.set(false);

                }
                // stopSelf() with no start id stops the service even if later starts are pending;
                // a thread that skipped the work calls it too.
                stopSelf();
            }
        }).start();

        // START_STICKY lets the system recreate the service after it is killed; the restart
        // repeats the checks above and does nothing once registration is complete.
        return Service.START_STICKY;
    }

    private void registerDevice() {

        // The count is logged before it is raised, so the first attempt logs 0.
        Log.v(LOG_TAG, "Registering anti-theft... Attempt "+numAttempts);
        numAttempts++;
        // Credentials come from the app-wide registration status, a different class from the
        // anti-theft RegistrationStatus compared in onStartCommand.
        com.velratro.android.security.registration.RegistrationStatus status =
                com.velratro.android.security.registration.RegistrationStatus.load(context);
        // config.save runs only in the success branch below, so on failure these values are not
        // saved by this method.
        config.setEmail(status.getEmail());
        config.setPassword(status.getPassword());
        String registerDeviceUrl = BaseConfig.TrackerUrl() + REGISTER_DEVICE_PATH;
        Log.v(LOG_TAG, "URL: " + registerDeviceUrl);
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("userInfo", getUserInfo());
        parameters.put("device_data", getDeviceData());
        // Gson writes the nested maps and arrays as JSON objects and arrays, giving a body shaped
        // like {"userInfo":{...},"device_data":{...}}.
        String jsonRequestData = gson.toJson(parameters);
        Log.v(LOG_TAG, "Sending device registration request.");
        // The post blocks this worker thread until the server answers.
        HTTPManager.Response response = HTTPManager.getInstance().post(registerDeviceUrl, jsonRequestData);
        try {
            // A null or malformed body makes fromJson return null or throw, and a null status
            // throws in the switch; each of these lands in the catch below, which fails without
            // retrying.
            APIResponse deviceRegistrationResponse = gson.fromJson(response.getResponseBody(),APIResponse.class);
            Log.v(LOG_TAG, "APIResponse: " + gson.toJson(deviceRegistrationResponse));
            switch (deviceRegistrationResponse.getStatus()) {
                case DeviceRegistrationSuccess:
                    Log.v(LOG_TAG, "Device Registration Success.!");
                    config.setRegistrationStatus(RegistrationStatus.RegistrationComplete);
                    config.setDeviceId(deviceRegistrationResponse.getDeviceid());
                    config.save(this);

                    Intent intent = new Intent("com.velratro.android.security.ANTI_THEFT_REGISTRATION_COMPLETE");
                    sendBroadcast(intent);

                    Log.e(LOG_TAG, "AntiTheft Config saved.");
                    // The service is asked to stop while the pass is still unwinding; the thread
                    // in onStartCommand still clears the flag and calls stopSelf again.
                    stopSelf();
                    break;
                default:
                    Log.e(LOG_TAG, "Device Registration Failed : "
                            + deviceRegistrationResponse.getMessage());
                    // Example: rejections at numAttempts 1 through 5 recurse; at 6 the test passes
                    // and the failure action is sent.
                    if (numAttempts > MAX_ATTEMPTS) {
                        Intent intentFail = new Intent("com.velratro.android.security.ANTI_THEFT_REGISTRATION_FAILED");
                        sendBroadcast(intentFail);

                        stopSelf();
                    } else {
                        // Retries immediately with no delay; each call adds a stack frame, reloads
                        // the credentials and rebuilds the whole request.
                        registerDevice();
                    }
            }
        }catch (Exception e)
        {
            Log.d(LOG_TAG,"Exception in anti-theft registration. "+e.getMessage());
            Intent intentFail = new Intent("com.velratro.android.security.ANTI_THEFT_REGISTRATION_FAILED");
            sendBroadcast(intentFail);
            stopSelf();
        }
    }

    /**
     * Builds the account part of the request; the keys are the field names sent to the server and
     * must keep their exact spelling.
     */
    private HashMap<String, Object> getUserInfo() {
        com.velratro.android.security.registration.RegistrationStatus status =
                com.velratro.android.security.registration.RegistrationStatus.load(context);
        HashMap<String, Object> userInfo = new HashMap<String, Object>();
        userInfo.put("Id", getResources().getString(R.string.build_id));
        // ANDROID_ID is a per-device value (per app signing key and user from Android O); the same
        // value is sent again as UID in device_data.
        userInfo.put("SysId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        userInfo.put("InsId", BFUtils.getInstallationId(context));
        userInfo.put("OSVer", android.os.Build.VERSION.RELEASE);
        // Integer division of the long by 1000 drops the remainder, for example 12345 becomes 12.
        userInfo.put("D1", status.getInstalled_On() / 1000l);
        userInfo.put("SerialNo", status.getKey());
        userInfo.put("EmailId", status.getEmail());
        userInfo.put("Password",status.getPassword());
        userInfo.put("ST","1");
        userInfo.put("User", status.getEmail());
        userInfo.put("PCName", android.os.Build.MANUFACTURER +" "+android.os.Build.MODEL);
        return userInfo;
    }

    /**
     * The push id is read again here rather than passed in from onStartCommand.
     */
    private HashMap<String, Object> getDeviceData() {
        HashMap<String, Object> deviceData = new HashMap<String, Object>();
        deviceData.put("DeviceInfo", getDeviceInfo());
        deviceData.put("HardwareInfo", getHardwareInfo());
        deviceData.put("AvailApps", getAvailableApps());
        deviceData.put("NetworkInfo", getNetworkInfo());
        deviceData.put("StorageInfo", getStorageInfo());
        deviceData.put("UID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        deviceData.put("OSType", 5);
        deviceData.put("PushID",BFUtilCommon.getRegistrationId(this));
        deviceData.put("MobileNumber", config.getPhoneNumber());
        deviceData.put("LockPIN",config.getPin());

        return deviceData;
    }

    /**
     * A one-entry list whose fields are all empty, so the keys are present in the request without
     * values.
     */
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
        // The only network field filled from the device; the others stay empty.
        networkItemInfo.put("MAC Address", BFUtils.getWiFiMacAddress(context));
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
        deviceInfo.put("Device Name", android.os.Build.MANUFACTURER +" "+android.os.Build.MODEL);
        deviceInfo.put("Operating System", "Android "+android.os.Build.VERSION.RELEASE);
        deviceInfo.put("Architecture", android.os.Build.CPU_ABI);
        deviceInfo.put("Type", "mobile");
        deviceInfo.put("Lang", Locale.getDefault().getLanguage());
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
        long totalRamSize = BFUtils.getTotalRAMSize(this);
        // Example: a totalRamSize of 3,145,728 gives 3.0 and "3.0 GB"; 524,288 gives 0.5, which is
        // under 1, so it is scaled to 512.0 and reported as "512.0 MB".
        float size = (float) totalRamSize/(1024*1024);
        if (size < 1) {
            size *= 1024;
            // Building the BigDecimal from the float's string form rounds the printed decimal
            // digits rather than the binary value; floatValue then drops trailing zeros, so 2.50
            // prints as "2.5".
            BigDecimal bDsize = new BigDecimal(String.valueOf(size));
            bDsize = bDsize.setScale(2, BigDecimal.ROUND_HALF_UP);
            String ramSize = String.valueOf(bDsize.floatValue()) + " MB";
            ramInfo.put("Size", ramSize);
        } else {
            BigDecimal bDsize = new BigDecimal(String.valueOf(size));
            bDsize = bDsize.setScale(2, BigDecimal.ROUND_HALF_UP);
            String ramSize = String.valueOf(bDsize.floatValue()) + " GB";
            ramInfo.put("Size", ramSize);
        }

        return ramInfo;
    }

    /**
     * Collects the SIM line number, SIM serial, device id and operator name into a one-item list
     * and stores it as a JSON string under "sims" in the given map.
     */
    private void readSimInfo(HashMap<String, String> deviceData){

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String simSerialNumber = telephonyManager.getSimSerialNumber();
        String simNumber = telephonyManager.getLine1Number();

        String imei = telephonyManager.getDeviceId();
        String simOperatorName = telephonyManager.getSimOperatorName();

        List<Map<String,String>> sims = new ArrayList<Map<String,String>>();
        Map<String,String> sim = new HashMap<String, String>();
        sim.put("phone_number",simNumber);
        sim.put("serial_number",simSerialNumber);
        sim.put("imei_number",imei);
        sim.put("network_provider",simOperatorName);
        sims.add(sim);

        String val = new Gson().toJson(sims);
        deviceData.put("sims",val);
    }
}
