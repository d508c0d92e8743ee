/*
 * Records location-related broadcasts for the anti-theft features. A provider-change broadcast
 * stores whether GPS is on in AntiTheftConfig. A location fix is wrapped in a TrimmedLocation,
 * broadcast as a report when reporting is enabled and the fix beats the best accuracy so far, and
 * appended to a ten-entry JSON history in the pref store. A "send_history" intent instead
 * re-broadcasts the newest history entry. onReceive stores the context field first because
 * sendLocationReport reads it.
 */
package com.velratro.android.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.location.TrimmedLocation;
import com.velratro.android.security.config.LocationUpdateConfig;
import com.velratro.android.security.service.LocationFetchingService;
import com.velratro.android.security.util.BFUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationChangeReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "LocationChangeReceiver";
    /**
     * Store name and key passed to BFUtils for the history JSON, shared by addToLocationHistory
     * and getLocationHistory.
     */
    public static final String LOCATIONS = "Locations";
    public static final String HISTORY = "history";

    private LocationUpdateConfig config;
    /**
     * Assigned at the start of every onReceive; sendLocationReport has no context parameter and
     * depends on this being set.
     */
    private Context context;
    private Gson gson = new Gson();

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // This block does not return, so a provider-change intent also reaches the branch below,
        // where it normally carries no location extra and nothing more happens.
        if (intent.getAction() != null && intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
            AntiTheftConfig antiTheftConfig = AntiTheftConfig.load(context);
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                antiTheftConfig.setGpsTurnOn(false);
            } else {
                antiTheftConfig.setGpsTurnOn(true);
            }
            antiTheftConfig.save(context);
        }

        // A history request never reads a location extra, so no new fix is recorded on this path.
        if (intent.getBooleanExtra("send_history",false)) {
            ArrayList<TrimmedLocation> locationList = getLocationHistory(context);
            // An empty history sends nothing; the last element is the newest because
            // addToLocationHistory appends at the end.
            if (locationList.size() > 0) {
                sendLocationReport(locationList.get(locationList.size()-1));
            }
        } else {
            Log.i(LOG_TAG, "location update");
            Location location = intent
                    .getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
            if (location != null) {
                TrimmedLocation trimmedLoc = new TrimmedLocation(location);
                Log.i(LOG_TAG, trimmedLoc.toS());
                float accuracy = location.getAccuracy();
                config = LocationUpdateConfig.getInstance();

                // Location accuracy is a radius in meters, so smaller is better: with a stored
                // best of 50 a fix of 30 is reported and becomes the new best, after which a fix
                // of 40 is not reported.
                if (config.isLocationReportingEnabled() && accuracy < config.getLastLocationAccuracy()) {
                    sendLocationReport(trimmedLoc);
                    ArrayList<TrimmedLocation> list = new ArrayList<>();
                    list.add(trimmedLoc);
                    config.setLastLocationAccuracy(accuracy);

                    // At 10 meters or better the fix is considered good enough to stop
                    // LocationFetchingService; a SecurityException from stopService is only
                    // logged.
                    if (accuracy <= 10) { // good accuracy
                        try {
                            Intent serviceIntent = new Intent(context, LocationFetchingService.class);
                            context.stopService(serviceIntent);
                        } catch (SecurityException se) {
                            Log.e(LOG_TAG, "Security Exception: " + se);
                        }
                    }
                }

                // Every non-null fix is added to the history, whether or not it was reported.
                try {
                    addToLocationHistory(trimmedLoc, context);
                } catch (OutOfMemoryError mEx) {
                    Log.e(LOG_TAG, "Memory Out of Exception: " + mEx);
                }
            }
        }
    }

    /**
     * Read-modify-write of the stored list: at 10 entries the oldest at index 0 is dropped before
     * appending, so the history never grows past 10.
     */
    private void addToLocationHistory(TrimmedLocation location, Context context) {
        ArrayList<TrimmedLocation> locationList = getLocationHistory(context);
        if (locationList.size() >= 10) {
            locationList.remove(0);
        }
        locationList.add(location);
        BFUtils.saveInPrefStore(context, LOCATIONS, HISTORY, gson.toJson(locationList));
    }

    /**
     * Never returns null: a missing, empty or unparseable stored string yields a new empty list.
     */
    private ArrayList<TrimmedLocation> getLocationHistory(Context context) {
        gson = new Gson();
        ArrayList<TrimmedLocation> locationList = null;
        String locHistJSON = BFUtils.loadFromPrefStore(context, LOCATIONS, HISTORY);
        if (locHistJSON != null && locHistJSON.length() > 0) {
            Type listType = new TypeToken<ArrayList<TrimmedLocation>>() {}.getType();
            try {
                locationList = gson.fromJson(locHistJSON, listType);
            } catch (Exception e) {
                e.printStackTrace();
                locationList = null;
            }
        }
        if (locationList == null) {
            locationList = new ArrayList<>();
        }
        return locationList;
    }

    public void sendLocationData(ArrayList<TrimmedLocation> list) {
        String jsonList = gson.toJson(list);
        if (jsonList != null && jsonList.length() > 0) {
            Map<String, String> urlParams = new HashMap<>();
            urlParams.put("locations", jsonList);

        }
    }

    /**
     * Broadcasts the location under the "location" extra; putExtra needs TrimmedLocation to be
     * Parcelable or Serializable.
     */
    private void sendLocationReport(TrimmedLocation location) {
        Intent intent = new Intent("com.velratro.android.security.LOCATION_REPORT");
        // Setting the package limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("location", location);
        context.sendBroadcast(intent);
    }
}
