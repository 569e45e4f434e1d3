/*
 * Tests the boot receiver through real broadcasts and WorkManager. Alerts are cached,
 * BOOT_COMPLETED is sent, and the test waits until the alert-check work it enqueues has finished.
 * Only then does it read alarms, notifications and the vibrator from shadows. The boots run in
 * sequence on shared state, and the cache and notifications carry over between them. The sequence
 * is a future alert with a long-overdue one, then an added recent overdue one, then unfinished
 * setup with its reminder and dismiss action.
 */
package com.amazon.dee.alexaonwearos.broadcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.Watch;
import com.amazon.dee.alexaonwearos.pojos.alertmessages.AlertMessage;
import com.amazon.dee.alexaonwearos.tar.TARLocalCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A reboot re-arms and notifies cached alerts and, with setup unfinished, reminds of setup. */
@RunWith(RobolectricTestRunner.class)
public class BootCompleteTest {

    /**
     * Field initializers run in text order, so the Watch constructor has finished before the
     * managers and preferences below are fetched.
     */
    private final Watch watch = new Watch();
    private final android.app.Application app = Watch.app();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * The same preferences file in which Watch.finishSetup stores OOBEProgress.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE);

    @Test
    public void rebootRearmsAlertsAndRemindsOfSetup() throws Exception {
        Watch.finishSetup();
        // Theater mode is set explicitly to off in global settings before any boot.
        Settings.Global.putInt(app.getContentResolver(), "theater_mode_on", 0);
        // Every media source reports a 1000 ms duration and no preparation delay, so a MediaPlayer
        // the app prepares finishes preparing under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // One fixed now, so the expected trigger time equals the cached one exactly.
        long now = System.currentTimeMillis();
        // The future alert is one hour ahead, and the late one is two hours overdue, well past 30
        // minutes.
        cache("future", now + 3600000L, "Stretch");
        cache("late", now - 2 * 3600000L, "Too late");

        // a future alert is armed again; one more than 30 min overdue is not notified
        boot();
        // Exactly one alarm is scheduled, at the future alert's cached time; the late alert is
        // neither armed nor notified.
        assertEquals(now + 3600000L, shadowOf(alarms).peekNextScheduledAlarm().getAlarmClockInfo().getTriggerTime());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // an alert 10 min overdue is notified, with vibration
        cache("missed", now - 600000L, "Stand up");
        boot();
        // getNotification(0) reads the notification posted with id 0 and no tag.
        Notification missed = shadowOf(notifications).getNotification(0);
        assertEquals("Stand up", missed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.reminder), missed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

        // setup unfinished: the setup reminder; Setup opens the app, Dismiss suppresses it
        TARLocalCache.getInstance().remove("missed");
        // OOBEProgress 3 replaces the -1 stored by finishSetup, so the app sees setup as
        // unfinished.
        prefs.edit().putInt("OOBEProgress", 3).commit();
        notifications.cancelAll();
        boot();
        Notification reminder = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.oobe_notification_title), reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Action 0 is Setup: the saved intent of its PendingIntent targets MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(reminder.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        // Action 1 is Dismiss; sending it runs its intent, and the test waits for the preference
        // flag to become 1.
        reminder.actions[1].actionIntent.send();
        until(() -> prefs.getInt("SHOULD SHOW OOBE REMINDER", -1) == 1, "the reminder suppressed");
        notifications.cancelAll();
        // A fourth boot after dismissal posts nothing, although the future alert is still cached.
        boot();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    private static void cache(String token, long time, String label) {
        // The trigger time travels in the reason field as "unix" followed by its epoch
        // milliseconds.
        TARLocalCache.getInstance().addOrUpdate(AlertMessage.builder().token(token).type("REMINDER")
                .state("SCHEDULED_FOR_LATER").reason("unix" + time).label(label).build());
    }

    /** The system sends BOOT_COMPLETED; waits until the alert check that it starts has run. */
    private void boot() throws Exception {
        // The count is taken before the broadcast, so the wait needs a work item that is new.
        int before = checks().size();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Earlier boots' work stays in the list, so the wait needs a new item and every tagged
        // item finished.
        until(() -> checks().size() > before && checks().stream().allMatch(work -> work.getState().isFinished()),
                "the alert check after boot");
    }

    private List<WorkInfo> checks() {
        try {
            // get() blocks on the future, and its checked exceptions are rethrown unchecked so
            // lambdas can call this.
            return WorkManager.getInstance(app)
                    .getWorkInfosByTag(BootCompleteBroadcastReceiver.CheckTARAlertsWorkerClass.class.getName()).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void until(BooleanSupplier condition, String what) throws InterruptedException {
        // Wall-clock limit of 10 s, shorter than the 30 s that Watch allows.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("no " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // A final idle runs the tasks already due on the main looper, so results posted when the
        // work ended are in place before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
