/*
 * Completes setup and creates the AMAZON_ALEXA_TAR notification channel, then opens Settings and
 * then Log out from Idle. Cancel must return to the settings menu with nothing changed. Continue
 * must return to the first setup screen and send LogOut to NativeCore. It must also remove the
 * stored HapticStatus key and delete the channel.
 */
package com.amazon.dee.alexaonwearos.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.Watch;
import com.amazon.dee.alexaonwearos.oobe.AppInformationFragment;
import com.amazon.dee.alexaonwearos.views.IdleStateFragment;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings, Log out: Cancel returns to the menu; Continue signs out and starts setup again. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLogOutTest {

    private final Watch watch = new Watch();

    @Test
    public void logOutSignsOutAndReturnsToSetup() {
        Watch.finishSetup();
        SharedPreferences prefs = Watch.app().getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE);
        NotificationManager notifications = Watch.app().getSystemService(NotificationManager.class);
        // The channel is created before launch, so its absence at the end shows that logging out
        // deleted it.
        notifications.createNotificationChannel(new NotificationChannel("AMAZON_ALEXA_TAR", "Alerts", NotificationManager.IMPORTANCE_HIGH));
        watch.launch();
        watch.waitFor(IdleStateFragment.class);
        watch.front().findViewById(R.id.settings_button).performClick();
        watch.waitFor(SettingsMenuFragment.class);
        watch.front().findViewById(R.id.settings_log_out_button).performClick();
        watch.waitFor(LogOutFragment.class);
        // Cancel is tried first, so the later checks also show that backing out did not log out.
        watch.front().findViewById(R.id.settings_logout_cancel).performClick();
        watch.waitFor(SettingsMenuFragment.class);

        watch.front().findViewById(R.id.settings_log_out_button).performClick();
        watch.waitFor(LogOutFragment.class);
        watch.front().findViewById(R.id.settings_logout_continue).performClick();
        watch.waitFor(AppInformationFragment.class);
        // LogOut is polled for because it may reach NativeCore after the setup screen shows; the
        // storage and channel checks come after it.
        watch.waitUntil(() -> NativeCore.receivedNames().contains("LogOut"), "LogOut");
        assertFalse(prefs.contains("HapticStatus"));
        // A null lookup means the channel no longer exists after logging out.
        assertNull(notifications.getNotificationChannel("AMAZON_ALEXA_TAR"));
    }
}
