/*
 * Runs one conversation through the app's screens, with two replies queued and used in order, one
 * per press. The first press shows a caption and the reinvoke button. The second press gets a
 * question plus an EXPECTING state, so the listening screen shows the question. Cancel returns to
 * idle and sends CancelForegroundChannel to the core.
 */
package com.amazon.dee.alexaonwearos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.amazon.dee.alexaonwearos.views.IdleStateFragment;
import com.amazon.dee.alexaonwearos.views.ListeningStateFragment;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Presses on the idle screen, through the app's own classes, with the service stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInteractionTest {

    private final Watch watch = new Watch();

    @Test
    public void pressesSpeakAnswersFollowUpAndCancel() {
        Watch.finishSetup();
        NativeCore.answerNextPress(caption("It is sunny today."));
        // After the caption, the second reply adds a state-changed message with EXPECTING, which
        // puts the app on the listening screen with the question still shown.
        NativeCore.answerNextPress(caption("Which city?"), NativeCore.medici("{\"type\":\"alexaStateChanged\",\"state\":\"EXPECTING\"}"));
        watch.launch();
        watch.waitFor(IdleStateFragment.class);
        watch.waitForService();

        watch.front().findViewById(R.id.main_alexa_button).performClick();
        watch.waitFor("It is sunny today.");
        View reinvoke = watch.front().findViewById(R.id.reinvoke_alexa_button);
        watch.waitUntil(reinvoke::isShown, "the reinvoke button");
        // The first recorded press is a TAP, and the audio call shows that the microphone's data
        // was sent.
        assertEquals("TAP", NativeCore.pressActions.get(0));
        assertTrue(NativeCore.calls.contains("sendDeviceAudioData"));

        // the answer expects a reply: the next listening screen shows the question
        reinvoke.performClick();
        watch.waitFor("Which city?");
        watch.waitFor(ListeningStateFragment.class);
        assertTrue(watch.texts().contains("Which city?"));

        watch.front().findViewById(R.id.listening_state_cancel_button).performClick();
        watch.waitFor(IdleStateFragment.class);
        assertTrue(NativeCore.receivedNames().contains("CancelForegroundChannel"));
    }

    static String caption(String text) {
        // The text is placed in the JSON as is, so callers pass text without quotes or
        // backslashes; caption("Hi") gives a renderCaptions message with one line "Hi", passed
        // through NativeCore.medici.
        return NativeCore.medici("{\"type\":\"renderCaptions\",\"payload\":{\"captionLines\":[{\"text\":\"" + text + "\"}]}}");
    }
}
