/*
 * Starts from a stored Terms step, with HapticStatus written as false. The first decline is backed
 * out with the confirm screen's exit button, which returns to Terms. The second decline is
 * confirmed and must bring back the first setup screen. It must also send LogOut and
 * DeregisterDevice to NativeCore and remove the stored HapticStatus key.
 */
package com.amazon.dee.alexaonwearos.oobe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.Watch;
import com.amazon.dee.alexaonwearos.constants.Constants.OOBEProgress;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Declining Terms: Back returns to Terms; confirming signs the watch out and starts setup again. */
@RunWith(RobolectricTestRunner.class)
public class DeclineTermsTest {

    private final Watch watch = new Watch();

    @Test
    public void decliningTermsSignsOutAndRestartsSetup() {
        SharedPreferences prefs = Watch.app().getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE);
        // HapticStatus is stored as false on purpose, so the final assertion shows the key was
        // removed rather than just left at a default.
        prefs.edit().putInt("OOBEProgress", OOBEProgress.OOBE_TERMS_AND_CONDITION_SCREEN.getStepIndex())
                .putBoolean("HapticStatus", false).commit();
        watch.launch();
        watch.waitFor(TermsAndConditionFragment.class);
        watch.front().findViewById(R.id.oobe_terms_and_condition_decline_button).performClick();
        watch.waitFor(DeclineTermsConfirmFragment.class);
        // The exit button on the confirm screen cancels the decline, and nothing is expected to be
        // signed out yet.
        watch.front().findViewById(R.id.oobe_decline_terms_confirm_exit_button).performClick();
        watch.waitFor(TermsAndConditionFragment.class);

        watch.front().findViewById(R.id.oobe_terms_and_condition_decline_button).performClick();
        watch.waitFor(DeclineTermsConfirmFragment.class);
        watch.front().findViewById(R.id.oobe_decline_terms_confirm_button).performClick();
        watch.waitFor(AppInformationFragment.class);
        // LogOut is polled for because it arrives after the screen change; DeregisterDevice is
        // only asserted once LogOut has been seen.
        watch.waitUntil(() -> NativeCore.receivedNames().contains("LogOut"), "LogOut");
        assertTrue(NativeCore.receivedNames().contains("DeregisterDevice"));
        assertFalse(prefs.contains("HapticStatus"));
    }
}
