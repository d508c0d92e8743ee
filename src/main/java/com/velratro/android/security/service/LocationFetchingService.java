/*
 * Obtains one device location and broadcasts it inside the app as a TrimmedLocation, falling back
 * to the most recently stored fix when no fresh one is available. onCreate sets up the location
 * clients and request through init, and each start command first checks the device location
 * settings, then requests high-accuracy updates and arms a 30-second timeout. Whichever comes
 * first ends the service: the first location result, the timeout, a failed settings check or a
 * missing permission. Each of these broadcasts a report before stopping. onDestroy cancels the
 * timeout and the updates. Up to ten recent fixes are kept as one JSON string in a preference
 * store, shared by the fetch, fallback and history methods.
 */
package com.velratro.android.security.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.location.TrimmedLocation;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.security.util.K7Tasks;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class LocationFetchingService extends Service
{
    private static final String LOG_TAG = "LocationFetchingService";
    /**
     * Provides access to the Location Settings API.
     */
    private SettingsClient settingsClient;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest locationRequest;

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    private LocationSettingsRequest locationSettingsRequest;

    /**
     * Provides access to the Fused Location Provider API.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;

    /**
     * Callback for Location events.
     */
    private LocationCallback locationCallback;

    /**
     * Represents a geographical location.
     */
    private Location location;

    private Context mContext;
    private Handler handler;
    /**
     * LOCATIONS and HISTORY are the two names given to BFUtils.loadFromPrefStore and
     * saveInPrefStore to read and write the location history as one JSON string.
     */
    public static final String LOCATIONS = "Locations";
    public static final String HISTORY = "history";
    /**
     * Coarse and fine location are passed together to K7Tasks.checkRequiredPermission, which must
     * return PERMISSION_GRANTED before updates are requested.
     */
    private String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private static final long REQUEST_CHECK_SETTINGS = 100;
    private double curLat = 0.0;
    private double curLng = 0.0;
    private int locationstatus = 0;

    /**
     * One Gson instance serves both reading and writing the history, paired with a TypeToken so
     * the JSON array comes back as a list of TrimmedLocation.
     */
    private Gson gson = new Gson();
    /**
     * Timeout path: posted 30 seconds after each start command, it broadcasts the last stored
     * location and stops the service if no fresh fix has already done so; onDestroy removes it so
     * it cannot fire afterwards.
     */
    private Runnable selfStop = new Runnable() {
        @Override
        public void run() {
            retrieveSavedLocation();
            stopSelf();
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service offers no binding interface and is driven only through
        // start commands.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mContext = this;
        // init must run before any start command, because startLocationUpdate and
        // stopLocationUpdate use the clients, callback and request it assigns.
        init();
        // Created while onCreate runs on the main thread, so selfStop also runs on the main
        // thread.
        handler = new Handler();
        if( BFUtils.isAtleastO()) {
            // When BFUtils.isAtleastO() holds, the service runs in the foreground with a
            // notification under NOTIFICATION_ID 1037 while it waits for a fix.
            startForeground(NOTIFICATION_ID, BFUtils.displayNotification(this, getString(R.string.channel_Name), getString(R.string.Location_report_service_progress)));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i("LocationReportService", "onStartCommand ");
        // Each start command runs a fresh settings check and update request, and arms its own
        // 30-second timeout.
        startLocationUpdate();
        handler.postDelayed(selfStop, 30000);
        // The system may restart the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        Log.i("LocationReportService", "onDestroy ");
        super.onDestroy();
        if(handler != null && selfStop != null){
            handler.removeCallbacks(selfStop);
        }
        // Removing the callback ends any pending updates, whichever path (fix, timeout or failure)
        // ended the service.
        stopLocationUpdate();
        stopForeground(true);
    }

    private static final int NOTIFICATION_ID = 1037;
    /**
     * Sets up the location clients, the location callback and the location request settings.
     */
    private void init()
    {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);
        locationCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult locationResult)
            {
                super.onLocationResult(locationResult);
                // getLastLocation is the newest fix in the batch; a null one falls back to the
                // stored history, so a report is broadcast in both branches.
                location = locationResult.getLastLocation();
                if (location == null) {
                    /*Get saved location*/
                   retrieveSavedLocation();
                }
                if(location != null)
                {
                    TrimmedLocation tl = new TrimmedLocation(location);
                    Log.i(LOG_TAG, tl.toS());
                    try {
                        // The fix is stored before the broadcast so the history holds it; catching
                        // the error lets the report still go out when saving fails.
                        addToLocationHistory(tl, mContext);
                    }catch (OutOfMemoryError err){
                        Log.e(LOG_TAG, "Memory Out of Exception: "+err);
                    }
                    sendLocationReport(tl);
                }
                // The first result ends the service, so each start stores at most one fresh fix;
                // onDestroy then removes the updates.
                stopSelf();
            }
        };
        locationRequest = new LocationRequest();
        // Requests a high-accuracy fix every 10000 ms, accepting fixes as often as every 10000 / 2
        // = 5000 ms.
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        // The settings request wraps this same location request, so the check in
        // startLocationUpdate tests the device settings against these exact parameters.
        locationSettingsRequest = builder.build();
    }
    private void startLocationUpdate()
    {
        // When the device settings cannot satisfy the request, the failure listener broadcasts the
        // stored location and stops.
        settingsClient.checkLocationSettings(locationSettingsRequest).addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>()
        {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse)
            {
                // Only a grant starts updates; any other result reports the saved location
                // and stops.
                if (K7Tasks.checkRequiredPermission(mContext, permissions) == PackageManager.PERMISSION_GRANTED) {
                    // Updates arrive on the current thread's looper; the success listener runs on
                    // the main thread, so the callback does too.
                    fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                }
                else {
                    retrieveSavedLocation();
                    stopSelf();
                }
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                retrieveSavedLocation();
                stopSelf();
            }
        });
    }

    /**
     * Broadcasts the newest stored entry, the last one appended; with an empty history it
     * broadcasts a TrimmedLocation built with no arguments.
     */
    private void retrieveSavedLocation(){
        TrimmedLocation tl = new TrimmedLocation();
        ArrayList<TrimmedLocation> list = getLocationHistory(mContext);
        if(list.size() > 0){
            tl = list.get(list.size() - 1);
        }
        sendLocationReport(tl);
    }

    private void stopLocationUpdate()
    {
        fusedLocationProviderClient.removeLocationUpdates(locationCallback).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.i("LocationReportService", "**stopLocationUpdate*** : ");
            }
        });
    }


    /**
     * Always returns a list: a missing or empty stored string, JSON that fails to parse, or a null
     * parse result all yield an empty list, so callers need no null check.
     */
    private ArrayList<TrimmedLocation> getLocationHistory(Context context){
        ArrayList<TrimmedLocation> list = null;
        String json = BFUtils.loadFromPrefStore(context, LOCATIONS, HISTORY);
        if(json != null && json.length() > 0){
            Type type = new TypeToken<ArrayList<TrimmedLocation>>(){}.getType();
            try{
                list = gson.fromJson(json, type);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        if(list == null){
            list = new ArrayList<>();
        }
        return list;
    }

    private void sendLocationReport(TrimmedLocation tl){
        Intent intent = new Intent("com.velratro.android.security.LOCATION_REPORT");
        // Setting the package limits delivery to receivers within this app.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("location", tl);
        mContext.getApplicationContext().sendBroadcast(intent);
    }

    private void addToLocationHistory(TrimmedLocation tl, Context context){
        ArrayList<TrimmedLocation> list = getLocationHistory(context);
        // Keeps the history as a window of ten: with ten entries stored, the oldest at index 0 is
        // dropped before the new one is appended, so the count stays at 10.
        if(list.size() >= 10){
            list.remove(0);
        }
        list.add(tl);
        // The whole list is serialized again and written back for each fix.
        BFUtils.saveInPrefStore(context, LOCATIONS, HISTORY, gson.toJson(list));
    }

}
