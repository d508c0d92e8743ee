/*
 * Tests LocationFetchingService and LocationFetch against Robolectric's simulated LocationManager.
 * setUp resets the app config, grants fine and coarse location and enables the GPS provider. fix
 * builds a GPS fix at a given latitude, longitude 3.5 and 4 m accuracy, stamped with the current
 * time. lastReport takes the newest broadcast, checks that it is a LOCATION_REPORT, and renders
 * its TrimmedLocation extra with toS, so tests can match "latitude,longitude" text. Kept fixes
 * outlive a service instance, and later runs report them when no new fix arrives.
 */
package com.velratro.android.security.service;

import static com.velratro.android.security.AntiTheftTests.app;
import static com.velratro.android.security.AntiTheftTests.freshConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.velratro.android.security.antitheft.location.TrimmedLocation;
import com.velratro.android.security.util.BFUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationFetchingServiceTest {
    private LocationManager lm;

    @Before
    public void setUp() throws Exception {
        freshConfig();
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private Location fix(double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(3.5);
        fix.setAccuracy(4);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private String lastReport() {
        List<Intent> sent = shadowOf((Application) app()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.velratro.android.security.LOCATION_REPORT", last.getAction());
        // The location extra is read as a Serializable TrimmedLocation; a broadcast without it
        // would fail the cast or the call.
        return ((TrimmedLocation) last.getSerializableExtra("location")).toS();
    }

    @Test
    public void theFirstFixIsReportedAndKeptThenTheTimeoutReportsTheKeptFix() {
        ServiceController<LocationFetchingService> first = Robolectric.buildService(LocationFetchingService.class).create().startCommand(0, 1);
        // Idling the main looper runs the work the service has posted, before the fix is simulated
        // and delivered.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(lm).simulateLocation(fix(48.25));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastReport().contains("48.25,3.5"));
        // The service must stop itself once it has reported a fix; it is destroyed before the
        // second instance starts.
        assertTrue(shadowOf(first.get()).isStoppedBySelf());
        first.destroy();

        // No fix within 30 s: the newest kept fix is reported.
        ServiceController<LocationFetchingService> second = Robolectric.buildService(LocationFetchingService.class).create().startCommand(0, 1);
        // Advancing the clock 31 s passes the 30 s wait with no new fix. The report then carries
        // 48.25, which was kept from the first service instance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(lastReport().contains("48.25,3.5"));
        assertTrue(shadowOf(second.get()).isStoppedBySelf());
    }

    @Test
    public void theSettingsScreensFetchKeepsOneFixInTheHistory() {
        // LocationFetch is driven the way the settings screen drives it, with null as its second
        // argument. Of the two fixes delivered, only the first (1.5) may appear in the stored
        // history.
        new LocationFetch(app(), null).startLocationUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(lm).simulateLocation(fix(1.5));
        shadowOf(lm).simulateLocation(fix(2.5));
        shadowOf(Looper.getMainLooper()).idle();
        String history = BFUtils.loadFromPrefStore(app(), "Locations", "history");
        // The negative check matches any occurrence of "2.5" in the history JSON, not only a
        // latitude field.
        assertTrue(history.contains("\"latitude\":1.5") && !history.contains("2.5"));

        // With location off the settings check fails and the kept fix is reported at once.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildService(LocationFetchingService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The report carries the 1.5 fix that was stored by the earlier LocationFetch run.
        assertTrue(lastReport().contains("1.5,3.5"));
    }
}
