/*
 * Starts from the stored Terms step on a watch whose only button is the primary stem. Accepting
 * Terms, passing the CBL success screen and pressing Continue start the permission requests.
 * PermissionDialog grants them in order, and the screen is recreated while location is being
 * asked. Setup must then reach the finish screen in MainActivity with that step stored, and a
 * relaunch must resume on it. Done must lead to Idle and store the completed step, and a press on
 * Idle must reach speaking and record a TAP press action.
 */
package com.amazon.dee.alexaonwearos.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.wear.input.WearableButtons;
import androidx.wear.input.WearableButtonsProvider;

import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.Watch;
import com.amazon.dee.alexaonwearos.constants.Constants.OOBEProgress;
import com.amazon.dee.alexaonwearos.views.IdleStateFragment;
import com.amazon.dee.alexaonwearos.views.SpeakingStateFragment;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Signed in, on Terms, on a watch with no extra buttons: accepting and granting every permission
 * leads to the finish screen, which a restart resumes, and Done leads to Idle, where a press works.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupToIdleTest {

    private final Watch watch = new Watch();

    @Test
    public void acceptingAndGrantingEveryPermissionEndsOnIdle() {
        // the watch has one button, its primary stem
        setButtons(KeyEvent.KEYCODE_STEM_PRIMARY);
        Watch.app().getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE).edit()
                .putInt("OOBEProgress", OOBEProgress.OOBE_TERMS_AND_CONDITION_SCREEN.getStepIndex()).commit();
        watch.launch();
        watch.waitFor(TermsAndConditionFragment.class);
        // The next button on Terms accepts them, and the flow goes on to the CBL success screen
        // instead of the decline confirmation.
        watch.front().findViewById(R.id.oobe_terms_and_condition_next_button).performClick();
        watch.waitFor(CBLSuccessfulFragment.class);
        watch.front().findViewById(R.id.oobe_cbl_successful_next_button).performClick();
        watch.waitFor(PermissionInformationFragment.class);
        watch.front().findViewById(R.id.oobe_permission_continue_button).performClick();

        // These answers must follow the order in which the app asks, because each call waits for a
        // request that names its permission.
        PermissionDialog.answer(watch, Manifest.permission.RECORD_AUDIO, true);
        PermissionDialog.answer(watch, Manifest.permission.READ_PHONE_STATE, true);
        PermissionDialog.answer(watch, Manifest.permission.READ_CONTACTS, true);
        // the screen is recreated, as after a configuration change, while location is asked
        watch.waitFor(LocationPermissionRequestFragment.class);
        // After the recreation, PermissionDialog reads the request from whatever activity is in
        // front, so the location answer succeeds only once the recreated screen has asked again.
        watch.recreate();
        PermissionDialog.answer(watch, Manifest.permission.ACCESS_FINE_LOCATION, true);
        watch.waitFor(OOBEFinishedFragment.class);
        assertTrue(watch.front() instanceof MainActivity);
        // The finish step is stored before Done is pressed, which is why the relaunch below
        // resumes on it.
        assertEquals(OOBEProgress.OOBE_FINISHED_SCREEN.getStepIndex(), SignInTest.progress());

        // a restart resumes on the finish step
        watch.launch();
        watch.waitFor(OOBEFinishedFragment.class);
        watch.front().findViewById(R.id.oobe_finished_button).performClick();
        watch.waitFor(IdleStateFragment.class);
        assertEquals(OOBEProgress.OOBE_COMPLETED.getStepIndex(), SignInTest.progress());

        watch.front().findViewById(R.id.main_alexa_button).performClick();
        // the press passed the listening screen
        watch.waitFor(SpeakingStateFragment.class);
        // The first recorded press action is checked, so the press must have been passed to
        // NativeCore as a TAP.
        assertEquals("TAP", NativeCore.pressActions.get(0));
    }

    /** Gives the watch these buttons (the wearable system library that reports them is missing here). */
    static void setButtons(int... keyCodes) {
        WearableButtons.setWearableButtonsProvider(new WearableButtonsProvider() {
            @Override
            public Bundle getButtonInfo(Context context, int keyCode) {
                return null;
            }

            @Override
            public int[] getAvailableButtonKeyCodes(Context context) {
                return keyCodes;
            }
        });
    }
}
