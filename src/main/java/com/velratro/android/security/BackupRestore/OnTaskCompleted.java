package com.velratro.android.security.BackupRestore;

import org.json.JSONObject;

/**
 * Receives the parsed JSON reply of a server call (ApiCall) on the UI thread.
 */
public interface OnTaskCompleted {
    void onTaskCompleted(JSONObject result);
}
