/*
 * Checks that BaseConfig falls back to K7Application.TRACKER_SERVER_URL, then switches both server
 * URLs to the values in a JSON file "k7config.xyz" in the files folder. Because the second read
 * sees the file written after the first call, the file is consulted on each call rather than once.
 */
package com.velratro.android.security.config;

import static org.junit.Assert.assertEquals;

import com.velratro.android.security.K7Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class BaseConfigTest {

    @Test
    public void overrideFileInTheAppsFilesFolderRedirectsTheServers() throws Exception {
        assertEquals(K7Application.TRACKER_SERVER_URL, BaseConfig.TrackerUrl());

        // The parent folder is created first, since the files folder may not exist yet in a fresh
        // test app.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "k7config.xyz");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("{\"trackerUrl\":\"http://127.0.0.1:8123\",\"updateUrl\":\"http://127.0.0.1:8124/avdefs\"}");
        }
        assertEquals("http://127.0.0.1:8123", BaseConfig.TrackerUrl());
        assertEquals("http://127.0.0.1:8124/avdefs", BaseConfig.UpdateUrl());
    }
}
