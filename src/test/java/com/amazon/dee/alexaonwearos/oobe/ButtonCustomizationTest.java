/*
 * Drives setup on a watch that reports two buttons, starting from a stored location step whose
 * permission is already granted. The test checks that setup moves to button customization, that
 * Skip leads to the education screen in MainActivity, and that a press there starts the assistant
 * with its try-out texts. It then relaunches and expects to land on education again, and Later and
 * Done end on Idle with the completed step stored. Each assertion on a step reads the stored
 * progress through SignInTest.progress().
 */
package com.amazon.dee.alexaonwearos.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;

import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.Watch;
import com.amazon.dee.alexaonwearos.constants.Constants.OOBEProgress;
import com.amazon.dee.alexaonwearos.views.IdleStateFragment;
import com.amazon.dee.alexaonwearos.views.SpeakingStateFragment;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On a watch with more than one button, the location step leads to button customization, then to the
 * education screen, where a press tries the assistant; a restart resumes there, and Later finishes setup.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonCustomizationTest {

    private final Watch watch = new Watch();

    @Test
    public void customizationAndEducationLeadToIdle() {
        // Two key codes make this the multi-button case; SetupToIdleTest gives only the primary
        // stem and never reaches customization.
        SetupToIdleTest.setButtons(KeyEvent.KEYCODE_STEM_PRIMARY, KeyEvent.KEYCODE_STEM_1);
        // finishSetup runs first, and the stored OOBEProgress is then overwritten, so the launch
        // resumes at the location step and not at Idle.
        Watch.finishSetup();
        Watch.app().getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE).edit()
                .putInt("OOBEProgress", OOBEProgress.OOBE_LOCATION_PERMISSION_REQUEST_SCREEN.getStepIndex()).commit();
        // location is granted already, so its step passes on
        watch.launch();
        watch.waitFor(CustomizationFragment.class);
        assertEquals(OOBEProgress.OOBE_CUSTOMIZATION_SCREEN.getStepIndex(), SignInTest.progress());

        // Skipping customization must still advance the stored step to education, which the next
        // assertion reads.
        watch.front().findViewById(R.id.button_setup_skip_button).performClick();
        watch.waitFor(EducationScreenFragment.class);
        assertTrue(watch.front() instanceof MainActivity);
        assertEquals(OOBEProgress.OOBE_EDUCATION_SCREEN.getStepIndex(), SignInTest.progress());

        // the press tries the assistant, with the try-out texts while it listens
        watch.waitForService();
        watch.front().findViewById(R.id.main_alexa_button).performClick();
        watch.waitFor("Try saying \"What's the weather?\"");
        assertTrue(watch.texts().contains("Try it out"));
        watch.waitFor(SpeakingStateFragment.class);
        // Time is advanced by NativeCore.speechMillis plus a 500 ms margin so speaking has ended
        // before the relaunch below.
        watch.run(Duration.ofMillis(NativeCore.speechMillis + 500));

        // The stored step is still education after the try-out, so a relaunch must resume there
        // and not on Idle.
        watch.launch();
        watch.waitFor(EducationScreenFragment.class);
        watch.front().findViewById(R.id.later_button).performClick();
        watch.waitFor(OOBEFinishedFragment.class);
        watch.front().findViewById(R.id.oobe_finished_button).performClick();
        watch.waitFor(IdleStateFragment.class);
        assertEquals(OOBEProgress.OOBE_COMPLETED.getStepIndex(), SignInTest.progress());
    }
}
