package com.amazon.dee.alexaonwearos.broadcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;

/** Leaving the app during setup brings the winback notification; its actions lead back. */
@RunWith(RobolectricTestRunner.class)
public class WinbackNotificationTest {

    private final Watch watch = new Watch();
    private final android.app.Application app = Watch.app();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Test
    public void leavingSetupBringsTheWinbackNotification() throws Exception {
        watch.launch();
        watch.run(Duration.ofSeconds(1));
        watch.home();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ScheduledAlarm winback = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals("com.amazon.dee.alexaonwearos.WINBACK_NOTIFICATION", shadowOf(winback.operation).getSavedIntent().getAction());

        shadowOf(alarms).fireAlarm(winback);
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(notifications).getNotification(23);
        assertEquals(app.getString(R.string.oobe_winback_title_cbl), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // the notification's button opens the app
        shadowOf(app).clearNextStartedActivities();
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a permission step's button opens the app's settings
        receive("winback_settings_permission");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.amazon.dee.alexaonwearos", settings.getDataString());

        // Dismiss removes it for good
        notification.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(23));
        assertTrue(app.getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE)
                .getBoolean("winback_dismiss_permanently", false));
    }

    private void receive(String action) {
        app.sendBroadcast(new Intent(action).setClass(app, WinbackNotificationBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
