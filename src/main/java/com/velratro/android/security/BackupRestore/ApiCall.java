/*
 * Posts a JSON body to a URL on a background thread and gives the parsed JSON reply to an
 * OnTaskCompleted listener on the UI thread. onPreExecute shows a progress dialog that cannot be
 * cancelled. doInBackground sends the POST through ServiceHandler. onPostExecute dismisses the
 * dialog, turns a null reply into a Not-OK status object, and shows a toast instead of calling the
 * listener if the reply cannot be parsed.
 */
package com.velratro.android.security.BackupRestore;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.velratro.android.security.R;

import org.json.JSONException;
import org.json.JSONObject;

class ApiCall extends AsyncTask<String, Void, String> {
    /**
     * Static, so every ApiCall shares one reference and listeners such as Backup.Callback can
     * reach it; a task started while another runs replaces the reference.
     */
    public static ProgressDialog pDialog;
    private String result;
    private OnTaskCompleted listener;
    private JSONObject params;
    private Context ctx;

    public ApiCall(Context ctx, OnTaskCompleted listener, JSONObject params) {
        this.listener = listener;
        this.ctx = ctx;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(ctx);
        pDialog.setMessage(ctx.getResources().getString(R.string.pleasewait));
        pDialog.setCancelable(false);
        pDialog.show();

    }

    @Override
    protected String doInBackground(String... arg0) {
        String response;
        ServiceHandler sh = new ServiceHandler();
        // Only the first argument is read, as the URL, so execute must be given at least one.
        String url = arg0[0];
        Log.d("Response: ", "> " + params);

        response = sh.makeServiceCall(url, ServiceHandler.POST,
                params);
        Log.d("Response: ", "> " + response);

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (pDialog.isShowing())
            pDialog.dismiss();

        try {
            JSONObject jsonObject;
            if (null != result) {
                jsonObject = new JSONObject(result);
            } else {
                //no response: build an error result.
                jsonObject = new JSONObject();
                jsonObject.put("status", "Not-OK");
                jsonObject.put("message", ctx.getResources().getString(R.string.server_issue));
            }
            listener.onTaskCompleted(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(ctx, ctx.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(ctx, ctx.getResources().getString(R.string.unable_reach_server), Toast.LENGTH_SHORT).show();
        }
    }
}
