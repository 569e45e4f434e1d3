package com.amazon.dee.alexaonwearos.broadcasts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In a process that only the winback notification's button started, it opens the button settings. */
@RunWith(RobolectricTestRunner.class)
public class WinbackButtonSettingsTest {

    @Test
    public void buttonCustomizationOpensTheButtonSettings() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName buttons = new ComponentName("com.google.android.apps.wearable.settings", "ButtonSettingsActivity");
        IntentFilter filter = new IntentFilter("com.google.android.clockwork.settings.BUTTON_SETTINGS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(buttons);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(buttons, filter);

        app.sendBroadcast(new Intent("winback_settings_hw_button").setClass(app, WinbackNotificationBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.google.android.clockwork.settings.BUTTON_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }
}
