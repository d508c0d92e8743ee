package com.velratro.android.security.registration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Test helpers of the registration and backup area. */
public final class RegTests {

    private RegTests() {
    }

    /** Robolectric gives each test a fresh app, but the cached RegistrationStatus lives on. */
    public static void resetRegistrationStatus() throws Exception {
        Field instance = RegistrationStatus.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Writes BaseConfig's override file in the app's files folder; pairs of JSON key and URL. */
    public static void pointServersAt(String... keysAndUrls) throws Exception {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndUrls.length; i += 2) {
            json.append(i == 0 ? "" : ",").append('"').append(keysAndUrls[i]).append("\":\"").append(keysAndUrls[i + 1]).append('"');
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "k7config.xyz");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(json.append('}').toString());
        }
    }

    /** Runs the main looper until the condition holds (background threads and tasks meanwhile). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
