/*
 * Completes setup, then sends alert state updates through NativeCore, using Robolectric's alarm,
 * media and notification shadows to check the results. A scheduled alert must set an alarm clock
 * with a START_ALERT intent and be stored in TARLocalCache. A past time must not move a known
 * alert, and DELETED must cancel the alarm and remove the cache entry. Firing an alarm with the
 * app in front must show the alert screen with vibration and a looping sound, and Dismiss must
 * undo all of it. With the app in the background, two alerts must stack as notifications and be
 * dismissed through a notification action. The test ends by recreating a shown alert screen.
 */
package com.amazon.dee.alexaonwearos.tar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.Watch;
import com.amazon.dee.alexaonwearos.views.IdleStateFragment;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Timers, alarms and reminders set and deleted by voice, going off, stacking and dismissed. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    private final Watch watch = new Watch();
    private final AlarmManager alarms = Watch.app().getSystemService(AlarmManager.class);
    private final NotificationManager notifications = Watch.app().getSystemService(NotificationManager.class);
    /**
     * Collects every MediaPlayer the app creates, through the create listener set in the test, so
     * the alert sound can be inspected. A copy-on-write list lets players be added while the test
     * reads it.
     */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

    @Test
    public void setGoOffStackAndDismiss() throws Exception {
        Watch.finishSetup();
        Settings.Global.putInt(Watch.app().getContentResolver(), "theater_mode_on", 0);
        // Every media source is reported as 1000 ms long with no preparation delay, so the app's
        // players can prepare and start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        watch.launch();
        watch.waitFor(IdleStateFragment.class);

        // set by voice: an alarm clock for that time and the alert in the cache
        long inAnHour = System.currentTimeMillis() + 3600000L;
        // The reason carries the time as "unix" followed by milliseconds; r1 below uses an
        // ISO-style date instead.
        voice("t1", "TIMER", "SCHEDULED_FOR_LATER", "unix" + inAnHour, "Pasta");
        watch.waitUntil(() -> cached("t1"), "t1 cached");
        ScheduledAlarm t1 = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(inAnHour, t1.getAlarmClockInfo().getTriggerTime());
        // The alarm's PendingIntent must carry the START_ALERT action, which is what firing it
        // later delivers.
        assertEquals("com.amazon.dee.alexaonwearos.START_ALERT", shadowOf(t1.operation).getSavedIntent().getAction());

        // a time that has passed does not move a known alert
        voice("t1", "TIMER", "SCHEDULED_FOR_LATER", "unix" + (System.currentTimeMillis() - 60000L), "Pasta");
        voice("r1", "REMINDER", "SCHEDULED_FOR_LATER", "2099-01-01T08:00:00+0000", "Call mum");
        watch.waitUntil(() -> cached("r1"), "r1 cached");
        // t1 must still derive the earlier hour-ahead time and not the past one; that past update
        // arrives before r1, so waiting for r1 gives it time to be handled.
        assertEquals(inAnHour, TARUtils.deriveScheduledTime(TARLocalCache.getInstance().readAlert("t1")));
        // Two alarms, t1 and r1, with the past-time update not adding a third.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // deleted by voice: the alarm is cancelled, the entry removed
        voice("r1", "REMINDER", "DELETED", "", "Call mum");
        watch.waitUntil(() -> !cached("r1"), "r1 removed");
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // the timer goes off with the app in front: its screen, vibration and the looping sound
        shadowOf(alarms).fireAlarm(t1);
        watch.waitFor("Pasta");
        assertTrue(watch.texts().contains(Watch.app().getString(R.string.timer)));
        // The checks below are that SyncAlerts reached NativeCore and that the vibrator is
        // running. The first player created must be playing R.raw.timer, looping and started.
        assertTrue(NativeCore.receivedNames().contains("SyncAlerts"));
        assertTrue(shadowOf(vibrator()).isVibrating());
        MediaPlayer sound = players.get(0);
        assertEquals(R.raw.timer, shadowOf(sound).getSourceResId());
        assertTrue(sound.isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // the screen's Dismiss
        watch.front().findViewById(R.id.tar_dismiss_button).performClick();
        // 200 ms are let pass so the dismissal's effects on NativeCore, the cache, the vibrator
        // and the player are complete before the checks.
        watch.run(java.time.Duration.ofMillis(200));
        assertTrue(NativeCore.receivedNames().contains("StopAlert"));
        assertFalse(cached("t1"));
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertFalse(shadowOf(sound).getState() == ShadowMediaPlayer.State.STARTED);

        // two alerts go off while the app is away: the second dismisses the first; its own Dismiss clears it
        voice("a1", "ALARM", "SCHEDULED_FOR_LATER", "unix" + inAnHour, "");
        voice("a2", "ALARM", "SCHEDULED_FOR_LATER", "unix" + (inAnHour + 60000L), "Wake up");
        watch.waitUntil(() -> cached("a1") && cached("a2"), "a1 and a2 cached");
        // Sending the app home makes the firings below show as notifications. That is why until(),
        // which idles the main looper directly, is used instead of watch.waitUntil.
        watch.home();
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        until(() -> shadowOf(notifications).getAllNotifications().size() == 1, "the first alert's notification");
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        // Firing a2 while a1 is still sounding must remove a1 from the cache, leaving a2's
        // notification as the only one.
        until(() -> !cached("a1"), "the first alert dismissed");
        Notification second = shadowOf(notifications).getNotification(0);
        assertEquals("Wake up", second.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The received list is cleared so that the StopAlert check below can come only from this
        // notification's dismissal.
        NativeCore.received.clear();
        // The first wearable action on the notification is its Dismiss, and sending its
        // PendingIntent must stop a2 and remove it from the cache.
        new NotificationCompat.WearableExtender(second).getActions().get(0).getActionIntent().send();
        until(() -> !cached("a2"), "the second alert dismissed");
        assertTrue(NativeCore.receivedNames().contains("StopAlert"));

        // with the app in front again, an alert's screen is recreated, as after a configuration change
        watch.launch();
        voice("t2", "TIMER", "SCHEDULED_FOR_LATER", "unix" + inAnHour, "Tea");
        watch.waitUntil(() -> cached("t2"), "t2 cached");
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        watch.waitFor("Tea");
        // The test passes only if the shown alert screen survives recreation without throwing;
        // nothing is asserted afterwards.
        watch.recreate();
    }

    /**
     * Builds the Alerts state update's JSON by joining strings, with no escaping, so a token,
     * reason or label must contain no quotes or backslashes.
     */
    private static void voice(String token, String type, String state, String reason, String label) {
        NativeCore.send(NativeCore.stateUpdated("Alerts", "{\"token\":\"" + token + "\",\"type\":\"" + type
                + "\",\"state\":\"" + state + "\",\"reason\":\"" + reason + "\",\"label\":\"" + label + "\"}"));
    }

    /** Lets time pass on the main thread (the app stays in the background) until the condition holds. */
    private static void until(java.util.function.BooleanSupplier condition, String what) throws InterruptedException {
        // The deadline is 10 s of real time. Each pass idles the main looper for 50 ms of looper
        // time, then sleeps 10 ms of real time so work on other threads can move forward.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The failure message reports whether MainActivity is in front, since these waits
            // expect the app to be in the background.
            assertTrue("no " + what + " (app in front: " + com.amazon.dee.alexaonwearos.MainActivity.isActivityOnForeground() + ")",
                    System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static boolean cached(String token) {
        return TARLocalCache.getInstance().alertExists(token);
    }

    private static Vibrator vibrator() {
        return Watch.app().getSystemService(Vibrator.class);
    }
}
