/*
 * Completes setup, then opens Settings and then Responses from Idle. The haptics switch must show
 * as checked, with HapticStatus stored as true. Each click must flip the stored value straight
 * away, first to false and then back to true.
 */
package com.amazon.dee.alexaonwearos.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Switch;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.Watch;
import com.amazon.dee.alexaonwearos.views.IdleStateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings, Responses: the haptics switch starts on and turns haptics off and on again. */
@RunWith(RobolectricTestRunner.class)
public class HapticsSwitchTest {

    private final Watch watch = new Watch();

    @Test
    public void responsesSwitchTogglesHaptics() {
        Watch.finishSetup();
        SharedPreferences prefs = Watch.app().getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE);
        watch.launch();
        watch.waitFor(IdleStateFragment.class);
        watch.front().findViewById(R.id.settings_button).performClick();
        watch.waitFor(SettingsMenuFragment.class);
        watch.front().findViewById(R.id.settings_alexa_responses).performClick();
        watch.waitFor(AlexaResponsesFragment.class);
        Switch haptics = watch.front().findViewById(R.id.settings_haptic_toggle_switch);
        assertTrue(haptics.isChecked());
        // The default false means this passes only if true is actually stored.
        assertTrue(prefs.getBoolean("HapticStatus", false));

        haptics.performClick();
        // The default here is true, so reading false proves that the click stored false; the next
        // check uses the opposite default for the same reason.
        assertFalse(prefs.getBoolean("HapticStatus", true));
        haptics.performClick();
        assertTrue(prefs.getBoolean("HapticStatus", false));
    }
}
