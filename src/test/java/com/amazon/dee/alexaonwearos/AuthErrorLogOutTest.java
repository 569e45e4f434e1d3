/*
 * Drives the app through the Watch helper from a finished setup to the idle screen, then to
 * Settings, and injects an AuthStatus update from the native core. It then checks three outcomes:
 * the app information step returns, the Settings activity finishes, and a LogOut message is sent.
 */
package com.amazon.dee.alexaonwearos;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.amazon.dee.alexaonwearos.oobe.AppInformationFragment;
import com.amazon.dee.alexaonwearos.settings.SettingsMenuFragment;
import com.amazon.dee.alexaonwearos.views.IdleStateFragment;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service reports that sign-in can't be recovered while setup is finished: the app signs out, from any screen. */
@RunWith(RobolectricTestRunner.class)
public class AuthErrorLogOutTest {

    private final Watch watch = new Watch();

    @Test
    public void unrecoverableAuthErrorLogsOut() {
        Watch.finishSetup();
        watch.launch();
        watch.waitFor(IdleStateFragment.class);
        // the user is in Settings when it happens: Settings closes as well
        watch.front().findViewById(R.id.settings_button).performClick();
        watch.waitFor(SettingsMenuFragment.class);
        // Kept before the error arrives, because afterwards the front activity is the setup screen
        // and this one could no longer be reached through the Watch.
        Activity settings = watch.front();

        NativeCore.send(NativeCore.stateUpdated("AuthStatus", "{\"state\":\"UNRECOVERABLE_ERROR\"}"));
        watch.waitFor(AppInformationFragment.class);
        assertTrue(settings.isFinishing());
        // LogOut arrives on its own schedule, so the test polls the received names instead of
        // asserting once.
        watch.waitUntil(() -> NativeCore.receivedNames().contains("LogOut"), "LogOut");
        // The stored progress must not be -1; because the default is -10, a missing key also
        // passes.
        assertNotEquals(-1, Watch.app().getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE).getInt("OOBEProgress", -10));
    }
}
