/*
 * Runs one licence-server registration request per start on a worker thread and broadcasts the
 * outcome within the app. The credential extras are first saved into RegistrationStatus. getParams
 * then loads that status again to build the form fields. The reply's headers are parsed into the
 * same status, which is saved again before the broadcast. The broadcast says whether the device is
 * registered, whether a single-user licence is exceeded, and which RegStatus applies;
 * ProductRegSilentActivation reads these. A start whose worker thread finds an earlier request
 * still running does nothing.
 */
package com.velratro.android.security.registration;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.velratro.android.security.MBOWebViewActivity;
import com.velratro.android.security.config.BaseConfig;
import com.velratro.android.security.R;
import com.velratro.android.security.network.HTTPManager;
import com.velratro.android.security.util.BFUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductRegistrationService extends Service {

    /**
     * Action of the result broadcast. The activity's receiver filters on it, and setPackage keeps
     * delivery within this app.
     */
    protected static final String PRODUCT_REGISTRATION_STATUS_BROADCAST =
            "com.velratro.android.security.PRODUCT_REGISTRATION_STATUS";
    protected static final String EXTRA_KEY_REGISTERED = "registered";
    protected static final String EXTRA_KEY_LICENSE_EXCEEDS = "license_exceeds";
    protected static final String EXTRA_KEY_REG_STATUS = "registration_status";

    protected static final String EXTRA_KEY_PIN = "pin";
    protected static final String EXTRA_KEY_MESSAGE = "message";

    protected static final String EXTRA_KEY_EMAIL = "email";
    protected static final String EXTRA_KEY_PASSWORD = "password";
    public static final String EXTRA_KEY_KEY = "key";
    protected static final String EXTRA_KEY_PHONE_NUM = "phone_num";
    protected static final String EXTRA_KEY_SHOULD_DEREGISTER = "should_deregister";

    private Context context;
    private Gson gson;

    private static final String LOG_TAG = "ProductRegistration";

    /**
     * Set for the length of one request. A start whose thread finds it set skips its request, so
     * the extras of that start are dropped rather than queued.
     */
    private boolean alreadyRunning = false;

    @Override
    public void onCreate() {
        context = this;
        gson = new Gson();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the service ends, removes the foreground notification, if one was posted.
        if (BFUtils.isAtleastO()) {
            stopForeground(true);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Android forbids network I/O on the main thread, so the post runs here and onStartCommand
        // returns at once.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (!alreadyRunning) {
                    alreadyRunning = true;
                    String email = intent.getStringExtra(ProductRegistrationService.EXTRA_KEY_EMAIL);
                    String password = intent.getStringExtra(ProductRegistrationService.EXTRA_KEY_PASSWORD);
                    String key = intent.getStringExtra(ProductRegistrationService.EXTRA_KEY_KEY);
                    String phoneNum = intent.getStringExtra(ProductRegistrationService.EXTRA_KEY_PHONE_NUM);
                    intent.getStringExtra(ProductRegistrationService.EXTRA_KEY_PIN);
                    boolean shouldDeregister = intent.getBooleanExtra(
                            ProductRegistrationService.EXTRA_KEY_SHOULD_DEREGISTER, false);

                    sendProductRegistrationRequest(email, password, key, phoneNum, shouldDeregister);
                    // stopSelf with no start id stops the service no matter how many starts it has
                    // received.
                    stopSelf();
                    alreadyRunning = false;
                }
            }
        }).start();
        // With START_NOT_STICKY, a process killed mid-request is not restarted with this intent,
        // and that request is lost.
        return START_NOT_STICKY;
    }

    private void sendProductRegistrationRequest(String email, String password, String key, String phoneNum, boolean shouldDeregister) {
        // These are saved before getParams runs, because getParams loads the status from storage
        // again and reads the email, password and key from it.
        RegistrationStatus status = RegistrationStatus.load(context);
        status.setEmail(email);
        status.setPassword(password);
        status.setKey(key);
        status.save(context);

        HashMap<String, String> params = getParams(phoneNum, shouldDeregister);
        // The reply is used only through its status code and headers; the body is not read.
        HTTPManager.Response response = HTTPManager.getInstance().post(BaseConfig.LicenseServerUrl(), params);

        int httpResp = response.getStatusCode();
        // Any code other than 200 is reported as not registered with UnKnowStatus, and the
        // licence-exceeded extra is left out.
        if (httpResp == 200) {
            Map<String, List<String>> headers = response.getResponseHeaders();
            List<String> status_value = headers.get("status");
            List<String> regStatusValue = headers.get("RegStatus");
            List<String> ST = headers.get("ST");
            List<String> SS = headers.get("SS");
            List<String> D1 = headers.get("D1");
            List<String> D2 = headers.get("D2");
            List<String> D3 = headers.get("D3");
            List<String> SerialNo = headers.get("SerialNo");
            List<String> PL = headers.get("PL");

            // Each header counts only with exactly one value; a missing or repeated header gives
            // -1, and RegStatus.fromInteger(-1) returns UnKnowStatus. Integer.parseInt throws
            // NumberFormatException on a non-numeric value.
            int status_int = (status_value != null && status_value.size() == 1)
                    ? Integer.parseInt(status_value.get(0)) : -1;
            int RegStatus_int = (regStatusValue != null && regStatusValue.size() == 1)
                    ? Integer.parseInt(regStatusValue.get(0)) : -1;
            int ST_int = (ST != null && ST.size() == 1)
                    ? Integer.parseInt(ST.get(0)) : -1;
            int SS_int = (SS != null && SS.size() == 1)
                    ? Integer.parseInt(SS.get(0)) : -1;
            // The header value is taken in seconds and stored in milliseconds, so "1700000000"
            // becomes 1700000000000. An empty value means the current time, and a missing or
            // repeated header gives 0.
            long D1_long = (D1 != null && D1.size() == 1)
                    ? (D1.get(0).equals("")
                    ? System.currentTimeMillis()
                    : ((long)Long.parseLong(D1.get(0))) * 1000)
                    : 0;
            long D2_long = (D2 != null && D2.size() == 1)
                    ? (D2.get(0).equals("")
                    ? System.currentTimeMillis()
                    : ((long)Long.parseLong(D2.get(0))) * 1000)
                    : 0;
            long D3_long = (D3 != null && D3.size() == 1)
                    ? (D3.get(0).equals("")
                    ? System.currentTimeMillis()
                    : ((long)Long.parseLong(D3.get(0))) * 1000)
                    : 0;
            // A non-empty serial number from the server replaces the key the request was sent
            // with; an empty or absent one keeps it.
            if (SerialNo != null && SerialNo.size() == 1) {
                String key_s = SerialNo.get(0);
                if (key_s != null && key_s.length() > 0) {
                    status.setKey(key_s);
                }
            }

            int pl_int = (PL != null && PL.size() == 1)
                    ? Integer.parseInt(PL.get(0)) : -1;

            // All parsed fields are written and saved before the broadcast, so a receiver that
            // loads RegistrationStatus again sees them.
            status.setStatus(status_int);
            status.setRegStatus(RegStatus.fromInteger(RegStatus_int));
            status.setSubscriptionType(SubscriptionType.fromInteger(ST_int));
            status.setSubscriptionStatus(SubscriptionStatus.fromInteger(SS_int));
            status.setInstalled_On(D1_long);
            status.setActivated_On(D2_long);
            status.setExpires_On(D3_long);
            status.setlT(pl_int);
            status.save(this);

            // Only the single-user case sets this flag. The multi-user case reaches the receiver
            // through the RegStatus extra instead.
            boolean license_exceeds = (status.getRegStatus() == RegStatus.LicenseExceededForSingleUser)
                    ? true : false;

            Intent resultIntent = new Intent(PRODUCT_REGISTRATION_STATUS_BROADCAST);
            resultIntent.setPackage(getPackageName());
            resultIntent.putExtra(EXTRA_KEY_REGISTERED, status.isRegistered());
            resultIntent.putExtra(EXTRA_KEY_LICENSE_EXCEEDS, license_exceeds);
            resultIntent.putExtra(EXTRA_KEY_REG_STATUS, status.getRegStatus());
            sendBroadcast(resultIntent);
        } else {
            Intent resultIntent = new Intent(PRODUCT_REGISTRATION_STATUS_BROADCAST);
            resultIntent.setPackage(getPackageName());
            resultIntent.putExtra(EXTRA_KEY_REGISTERED, false);
            resultIntent.putExtra(EXTRA_KEY_REG_STATUS, RegStatus.UnKnowStatus);
            sendBroadcast(resultIntent);
        }
    }

    private void loadMBOWebSite() {
        Intent intent = new Intent(this, MBOWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The form fields come from the stored status rather than the start intent, apart from the
     * phone number and the deregister flag. If the status cannot be loaded, this returns null, and
     * that null goes on to the post.
     */
    private HashMap<String, String> getParams(String phoneNum, boolean shouldDeregister) {
        HashMap<String, String> pairs = null;
        RegistrationStatus status = RegistrationStatus.load(context);
        if (status != null) {
            pairs = new HashMap<String, String>();
            pairs.put("Id", getResources().getString(R.string.build_id));
            pairs.put("PkgId", "");
            pairs.put("PkgComps", "");
            pairs.put("PkgName", "");
            pairs.put("Build", "");
            pairs.put("TSPrgVer", "");
            pairs.put("AVPrgVer", "");
            // ANDROID_ID is a per-device identifier read from secure settings.
            pairs.put("SysId", Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            pairs.put("DevId", "");
            pairs.put("InsId", BFUtils.getInstallationId(context));
            pairs.put("SasId", "");
            pairs.put("PLangId", "");
            pairs.put("SLangId", "");
            pairs.put("CCode", "");
            pairs.put("Time", "");
            pairs.put("OsVer", "Android " + Build.VERSION.RELEASE);
            pairs.put("OsPT", "");
            pairs.put("OsPI", "");
            pairs.put("SysName", "");
            pairs.put("SysDomain", "");
            pairs.put("SerialNo", status.getKey());
            pairs.put("User", status.getEmail());
            pairs.put("EmailId", status.getEmail());
            try {
                // URL-encoded here, so the field value for "a b&c" is "a+b%26c".
                pairs.put("Password", URLEncoder.encode(status.getPassword(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                // shouldn't happen since utf-8 is always there
            }
            pairs.put("PCName",
                    android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
            pairs.put("SendNews", "");
            pairs.put("Phone", "");
            pairs.put("VendorId", "");
            pairs.put("CountryId", "");
            pairs.put("StateId", "");
            pairs.put("CityId", "");
            // The current time in whole seconds: 1700000000123 ms gives "1700000000". This matches
            // the seconds unit the reply's date headers are parsed in.
            pairs.put("D1", String.valueOf(System.currentTimeMillis() / 1000));
            pairs.put("D2", "");
            pairs.put("D3", "");
            pairs.put("ST", "1");
            pairs.put("SD", "");
            pairs.put("SS", "");
            pairs.put("X1", "");
            pairs.put("AfId", "0");
            pairs.put("PhoneNo", phoneNum);
            // In ProductRegSilentActivation, only the licence-exceeded dialog asks for "1".
            if (shouldDeregister) {
                pairs.put("Deactivate", "1");
            } else {
                pairs.put("Deactivate", "0");
            }
        }

        if (pairs != null) {
            // the password is left out of the logged copy
            HashMap<String, String> loggedPairs = new HashMap<String, String>(pairs);
            loggedPairs.remove("Password");
            Log.v(LOG_TAG, "Product registration params: " + new Gson().toJson(loggedPairs));
        }
        return pairs;
    }

    /**
     * Returns null, so binding fails and the service works only when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
