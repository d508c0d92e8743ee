/*
 * Takes a single high-accuracy location fix through the fused location provider and keeps the most
 * recent ten fixes as JSON in preferences. The constructor builds the location request, the
 * settings request and a callback. startLocationUpdate first checks the device location settings
 * and asks the activity to resolve them if needed. It then requests updates when location
 * permission is granted. The callback appends the first non-null fix to the history and then
 * removes the updates.
 */
package com.velratro.android.security.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velratro.android.security.antitheft.location.TrimmedLocation;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.security.util.K7Tasks;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class LocationFetch {
    /**
     * HISTORY is the key and LOCATIONS the store name passed to the preference helpers for the
     * history JSON.
     */
    public static final String HISTORY = "history";
    public static final String LOCATIONS = "Locations";
    /**
     * Updates are requested every 10 s but accepted as often as every 5 s.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    private final String LOG_TAG = LocationFetch.class.getCanonicalName();
    private final int PERMISSION_REQ_CODE = 101;
    private final int LOCPERMISS_REQ_CODE = 102;
    /**
     * Request code the activity gets back with the result of the location settings resolution
     * dialog.
     */
    private final int GPS_REQ_CODE = 103;
    /**
     * Fine and coarse location are checked together before updates are requested.
     */
    private final String[] locationPermission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private Context mContext;
    /**
     * Needed to start the settings resolution, whose result comes back to this activity.
     */
    private Activity mActivity;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private LocationCallback locationCallback;
    private Location location;   // last location delivered by the location callback
    private Gson gson = new Gson();

    public LocationFetch(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        // All clients and requests are built here; nothing runs until startLocationUpdate is
        // called.
        init();
    }

    private void init() {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mContext);
        settingsClient = LocationServices.getSettingsClient(mContext);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // getLastLocation gives the newest fix in the batch and can be null, in which case
                // updates keep running.
                location = locationResult.getLastLocation();
                if (location != null) {
                    TrimmedLocation tLoc = new TrimmedLocation(location);
                    Log.i(LOG_TAG, tLoc.toS());
                    try {
                        addToLocationHistory(tLoc, mContext);
                    } catch (OutOfMemoryError err) {
                        Log.e(LOG_TAG, "Memory Out of Exception: " + err);
                    }
                    // Removing updates after the first stored fix makes each start a one-shot
                    // request.
                    stopLocationUpdate();
                }
            }
        };

        locationRequest = LocationRequest.create();
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    public void startLocationUpdate() {
        // Settings are checked before permission; only a successful check leads on to the
        // permission test.
        settingsClient.checkLocationSettings(locationSettingsRequest).addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                //noinspection MissingPermission
                if (K7Tasks.checkRequiredPermission(mContext, locationPermission) == PackageManager.PERMISSION_GRANTED) {
                    // Callbacks run on the looper of the thread running onSuccess, which for this
                    // listener is the main thread. If permission is missing, nothing is requested
                    // and no message is shown.
                    fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                // The status code decides the reaction; codes other than the two below are
                // ignored.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:     // location settings need to be changed
                        ResolvableApiException apiException = (ResolvableApiException)e;
                        try {
                            // Shows the system dialog for turning location on; the outcome goes to
                            // the activity with GPS_REQ_CODE, and no updates are requested here.
                            apiException.startResolutionForResult(mActivity, GPS_REQ_CODE);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            Toast.makeText(mContext, "Sender Error", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // The settings cannot be changed from the app, so only a message is shown.
                        Toast.makeText(mContext, "SETTINGS_CHANGE_UNAVAILABLE", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    private void stopLocationUpdate() {
        // The listener runs whether removal succeeded or failed, and only logs.
        fusedLocationProviderClient.removeLocationUpdates(locationCallback).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.i("LocationReportService", "**stopLocationUpdate*** : ");
            }
        });
    }

    private void addToLocationHistory(TrimmedLocation loc, Context context) {
        final int MAX_LOCATION_ITEMS = 10;
        ArrayList<TrimmedLocation> hist = getLocationHistory(context);
        // With ten entries stored, the oldest at index 0 is dropped before appending, so a new fix
        // leaves the list at ten.
        if (hist.size() >= MAX_LOCATION_ITEMS) {
            hist.remove(0);
        }
        hist.add(loc);
        // The whole list is serialized again and overwrites the previous JSON.
        BFUtils.saveInPrefStore(context, LOCATIONS, HISTORY, gson.toJson(hist));
    }

    private ArrayList<TrimmedLocation> getLocationHistory(Context context) {
        String json = BFUtils.loadFromPrefStore(context, LOCATIONS, HISTORY);
        ArrayList<TrimmedLocation> hist = null;
        // A missing or empty string, or JSON that fails to parse, yields an empty list instead of
        // null.
        if (null != json && json.length() > 0) {
            Type typeList = new TypeToken<ArrayList<TrimmedLocation>>() {
            }.getType();
            try {
                hist = gson.fromJson(json, typeList);
            } catch (Exception ex) {
                ex.printStackTrace();
                hist = null;
            }
        }
        // Gson can also return null, for example for the JSON text null; that case becomes an
        // empty list too.
        if (null == hist) {
            hist = new ArrayList<>();
        }
        return hist;
    }
}
