/*
 * Queues two canned captions on the native core, starts the app with a VOICE_ASSIST intent, and
 * then sends a stem key straight to the front activity. It checks that each input became its own
 * press, with its own answer.
 */
package com.amazon.dee.alexaonwearos;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;

import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The watch's own buttons: the assistant key (VOICE_ASSIST) and a stem key start an interaction. */
@RunWith(RobolectricTestRunner.class)
public class ButtonPressTest {

    private final Watch watch = new Watch();

    @Test
    public void voiceAssistLaunchAndStemKeyPressListen() {
        Watch.finishSetup();
        // Queued answers are used in order, one per press: the assistant intent gets the first and
        // the stem key gets the second.
        NativeCore.answerNextPress(VoiceInteractionTest.caption("First answer."));
        NativeCore.answerNextPress(VoiceInteractionTest.caption("Second answer."));

        // the app runs and reaches the service, then the user holds the assistant key
        watch.launch();
        watch.waitForService();
        watch.start(new Intent(Intent.ACTION_VOICE_ASSIST).setClass(Watch.app(), MainActivity.class));
        watch.waitFor("First answer.");
        // Waiting for the reinvoke button marks the end of the first answer, so the stem key
        // starts a second interaction.
        watch.waitUntil(() -> watch.front().findViewById(R.id.reinvoke_alexa_button).isShown(), "the end of the answer");

        watch.front().onKeyDown(KeyEvent.KEYCODE_STEM_1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STEM_1));
        watch.waitUntil(() -> watch.texts().toString().contains("Second answer."), "the second answer");
        // Exactly two presses: one from the intent and one from the key.
        assertEquals(2, NativeCore.pressActions.size());
    }
}
