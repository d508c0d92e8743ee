package com.velratro.android.security;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import org.robolectric.RuntimeEnvironment;

import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.TrustedSIMConfig;
import com.velratro.android.security.antitheft.User;
import com.velratro.android.security.antitheft.tracker.DeviceTrackingStatus;
import com.velratro.android.security.antitheft.tracker.TrackerService;
import com.velratro.android.security.config.LocationUpdateConfig;
import com.velratro.android.security.registration.RegTests;
import com.velratro.android.security.registration.RegistrationStatus;
import com.velratro.android.stubs.TrackerServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared set-up of the anti-theft tests: fresh singletons, the tracker stand-in, SMS PDUs. */
public class AntiTheftTests {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Forgets the singletons and the sent SMS of earlier tests; returns a fresh anti-theft config. */
    public static AntiTheftConfig freshConfig() throws Exception {
        for (Class<?> c : new Class<?>[]{AntiTheftConfig.class, TrustedSIMConfig.class, RegistrationStatus.class,
                LocationUpdateConfig.class, User.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        return AntiTheftConfig.load(app());
    }

    /** Starts the tracker stand-in and points the app at it through k7config.xyz. */
    public static TrackerServer startTracker() throws Exception {
        TrackerServer server = new TrackerServer(0);
        RegTests.pointServersAt("trackerUrl", server.start());
        return server;
    }

    /** Runs the loopers (20 ms a step) until the condition holds (background threads and tasks finish). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** The DeviceTrackingStatus of the next TrackerService start, or null. */
    public static DeviceTrackingStatus nextTrackingStatus() {
        Intent intent;
        while ((intent = shadowOf((android.app.Application) app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(TrackerService.class.getName())) {
                return (DeviceTrackingStatus) intent.getSerializableExtra("tracking_status");
            }
        }
        return null;
    }

    /** An SMS-DELIVER PDU (GSM 7-bit, plain ASCII text) from an international number. */
    public static byte[] pdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        out.write(0x00);
        out.write(0x04);
        out.write(digits.length());
        out.write(0x91);
        String bcd = digits.length() % 2 == 1 ? digits + "F" : digits;
        for (int i = 0; i < bcd.length(); i += 2) {
            out.write(Integer.parseInt("" + bcd.charAt(i + 1) + bcd.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x00);
        out.write(new byte[]{0x42, 0x10, 0x10, 0, 0, 0, 0}, 0, 7);
        out.write(body.length());
        int acc = 0, bits = 0;
        for (char c : body.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(acc & 0xff);
        }
        return out.toByteArray();
    }
}
