/*
 * Robolectric tests of BFUtils helpers. Both scan-request broadcasts must be addressed to this
 * app's own package. runCommand must return the whole output of a command larger than a pipe
 * buffer, and CPU usage must be 0 when top prints nothing. The six-argument generateNotification
 * must build a notification with a small icon and the given channel, and register that channel.
 */
package com.velratro.android.security.util;

import static com.velratro.android.security.db_manager.DbTestSupport.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BFUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void scanRequestsAreSentToThisAppOnly() {
        BFUtils.sendSmsScanRequest(app, "+15550001111", "hello");
        BFUtils.sendAppScanRequest(app, "com.example.alpha");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last two broadcasts belong to the two calls above, in order: the SMS scan request
        // first and the app scan request second.
        assertEquals(app.getPackageName(), sent.get(sent.size() - 2).getPackage());
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
    }

    @Test
    public void commandOutputLargerThanAPipeIsReadWholeAndNoTopOutputGivesNoUsage() throws Exception {
        // "1\n" to "30000\n": 168894 characters, more than a pipe holds
        assertEquals(168894, offMain(() -> BFUtils.runCommand("seq 1 30000")).length());
        // top prints nothing to a process without a terminal
        assertEquals(0, BFUtils.getCpuUsageInPercentage());
    }

    @Test
    public void notificationOfTheSixArgumentFormHasItsChannelAndAnIcon() {
        // The channel is created as a side effect, so after the call NotificationManager must know
        // "plain_channel"; the notification carries the same channel id.
        Notification notification = BFUtils.generateNotification(app, "message", "title", true, "plain_channel", NotificationManager.IMPORTANCE_LOW);
        assertNotNull(notification.getSmallIcon());
        assertEquals("plain_channel", notification.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("plain_channel"));
    }
}
