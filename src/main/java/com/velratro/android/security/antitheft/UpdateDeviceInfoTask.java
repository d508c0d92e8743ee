/*
 * Posts the new lock PIN to the tracker's device-data path in the background and afterwards only
 * logs the server's status word. setNewPin must be called before execute, because the body is
 * built from that field when the task runs.
 */
package com.velratro.android.security.antitheft;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.velratro.android.security.antitheft.comm.APIResponse;
import com.velratro.android.security.antitheft.registration.AntiTheftRegistrationService;
import com.velratro.android.security.config.BaseConfig;
import com.velratro.android.security.network.HTTPManager;

import java.util.HashMap;
import java.util.Map;

/** Sends a changed anti-theft PIN of this device to the tracker server. */
public class UpdateDeviceInfoTask extends AsyncTask<Void, Void, APIResponse> {
    private final Context mContext;
    private String mNewPin;

    public UpdateDeviceInfoTask(Context context) {
        // Keeping the application context means the task holds no activity while the request runs.
        mContext = context.getApplicationContext();
    }

    public void setNewPin(String pin) {
        mNewPin = pin;
    }

    @Override
    protected APIResponse doInBackground(Void... params) {
        Map<String, String> deviceData = new HashMap<>();
        // The PIN is nested under device_data, e.g.
        // {"deviceid":"…","device_data":{"LockPIN":"1234"}}.
        deviceData.put("LockPIN", mNewPin);
        Map<String, Object> body = new HashMap<>();
        body.put("deviceid", AntiTheftConfig.load(mContext).getDeviceId());
        body.put("device_data", deviceData);
        HTTPManager.Response response = HTTPManager.getInstance().post(
                BaseConfig.TrackerUrl() + AntiTheftRegistrationService.UPDATE_DEVICE_DATA, new Gson().toJson(body));
        return APIResponse.fromJson(response.getResponseBody());
    }

    @Override
    protected void onPostExecute(APIResponse response) {
        // A Failure, including an unreadable answer, is only logged; nothing here retries or tells
        // the user.
        Log.i("UpdateDeviceInfoTask", "Device data update: " + response.getStatus());
    }
}
