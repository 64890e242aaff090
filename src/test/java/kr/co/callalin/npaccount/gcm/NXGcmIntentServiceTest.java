/*
 * Tests push handling in NXGcmIntentService under Robolectric. setUp clears the static
 * NPAForUnreal.messages list and registers a launcher activity for the game. deliver starts the
 * service the normal way, checks that it is declared, then runs its intent handling directly. Each
 * push hands its metaString to the game, and isForce "true" also posts a notification whose tap
 * opens the launcher activity with the push's extras. Local pushes reach the game while the app is
 * in front and become a notification once it is in the background.
 */
package kr.co.callalin.npaccount.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.co.callalin.npaccount.NPAForUnreal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class NXGcmIntentServiceTest {

    private Application app;
    private ComponentName game;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The list is static, so it is cleared to keep earlier tests' messages out.
        NPAForUnreal.messages.clear();
        game = new ComponentName(app, "com.example.game.GameActivity");
        // The launcher filter lets the notification's open intent resolve to this game activity.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
    }

    private static Bundle push(String meta, String isForce) {
        Bundle b = new Bundle();
        b.putString("title", "Event");
        b.putString("message", "Double rewards today");
        b.putString("isForce", isForce);
        b.putString("metaString", meta);
        return b;
    }

    /** Delivers the push the way the push receiver starts the service. */
    private void deliver(Bundle payload) {
        app.startService(new Intent(app, NXGcmIntentService.class).putExtras(payload));
        // Takes back the intent that startService recorded; resolving it shows the service is
        // declared in the manifest.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("service declared", app.getPackageManager().resolveService(started, 0));
        // Builds the service and runs handleIntent on this thread, so its effects are visible
        // right after the call.
        Robolectric.buildIntentService(NXGcmIntentService.class, started).create().handleIntent();
    }

    private List<Notification> posted() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    private void assertShows(Notification n, String meta) {
        assertEquals("Event", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double rewards today", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NXBaseGcmIntentService.CHANNEL_ID, n.getChannelId());
        // The content intent must be an activity intent aimed at the game that carries the push's
        // metaString and message.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(game, opens.getComponent());
        assertEquals(meta, opens.getStringExtra("metaString"));
        assertEquals("Double rewards today", opens.getStringExtra("message"));
    }

    @Test
    public void forcedPushesReachGameAndEachOpensWithItsOwnData() {
        deliver(push("meta-1", "true"));

        assertEquals(Collections.singletonList("meta-1"), NPAForUnreal.messages);
        assertEquals(1, posted().size());
        assertShows(posted().get(0), "meta-1");

        // The clock moves three seconds on before the second forced push.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        deliver(push("meta-3", "true"));

        assertEquals(Arrays.asList("meta-1", "meta-3"), NPAForUnreal.messages);
        assertEquals(2, posted().size());
        Set<String> opened = new HashSet<>();
        for (Notification n : posted()) {
            opened.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("metaString"));
        }
        // Both notifications stay, and each opens with its own metaString, so the second did not
        // replace the first's data.
        assertEquals(new HashSet<>(Arrays.asList("meta-1", "meta-3")), opened);
    }

    @Test
    public void unforcedPushOnlyReachesGame() {
        deliver(push("meta-2", "false"));

        assertEquals(Collections.singletonList("meta-2"), NPAForUnreal.messages);
        // isForce "false" reaches the game but posts no notification.
        assertTrue(posted().isEmpty());
    }

    @Test
    public void localPushGoesToGameInForegroundAndToNotificationInBackground() {
        // With no process list set, the app counts as in the foreground, so the push goes straight
        // to the game.
        NXGcmIntentService.onLocalPush(app, push("local-fg", "false"));
        assertEquals(Collections.singletonList("local-fg"), NPAForUnreal.messages);
        assertTrue(posted().isEmpty());

        ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), null);
        // Marking this process as cached puts the app in the background.
        bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(bg));

        NXGcmIntentService.onLocalPush(app, push("local-bg", "false"));
        // In the background the game gets nothing new, and the push becomes a notification
        // instead.
        assertEquals(Collections.singletonList("local-fg"), NPAForUnreal.messages);
        assertEquals(1, posted().size());
        assertShows(posted().get(0), "local-bg");
    }
}
