package com.amazon.dee.alexaonwearos.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.Watch;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.SmsMessengerDAL;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.pojos.BasicSMS;
import com.amazon.dee.alexaonwearos.views.IdleStateFragment;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** Sending an SMS through the phone's messaging app, as the voice service asks for it. */
@RunWith(RobolectricTestRunner.class)
public class SendSmsTest {

    private final Watch watch = new Watch();

    @Test
    public void smsOpensTheMessagingAppOrTellsWhyItCannot() throws Exception {
        Watch.finishSetup();
        // the paired phone is an Android phone with a messaging app
        Settings.Global.putInt(Watch.app().getContentResolver(), "paired_device_os_type", 1);
        ComponentName messages = new ComponentName("com.example.messages", "com.example.messages.ComposeActivity");
        ShadowPackageManager packages = shadowOf(Watch.app().getPackageManager());
        packages.addActivityIfNotPresent(messages);
        IntentFilter smsto = new IntentFilter(Intent.ACTION_SENDTO);
        smsto.addCategory(Intent.CATEGORY_DEFAULT);
        smsto.addDataScheme("smsto");
        packages.addIntentFilterForActivity(messages, smsto);
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent
        // that no registered activity resolves, so the filter above must match the compose intent.
        shadowOf(Watch.app()).checkActivities(true);
        // the service keeps speaking while it sends the message
        NativeCore.speechMillis = 5000;
        // Four answer lists are queued. The first carries EXPECTING, so NativeCore.interact runs a
        // second listen within the same press and polls the second list. The third and fourth
        // lists answer the iPhone press and the reinvoke press below.
        NativeCore.answerNextPress(caption("What\u2019s the message?"),
                NativeCore.medici("{\"type\":\"alexaStateChanged\",\"state\":\"EXPECTING\"}"));
        NativeCore.answerNextPress(caption("Sending SMS to Bob."));
        NativeCore.answerNextPress(caption("Sending SMS to Bob."));
        NativeCore.answerNextPress(caption("Sending SMS to Bob."));
        watch.launch();
        watch.waitFor(IdleStateFragment.class);
        watch.waitForService();
        assertTrue(SmsMessengerDAL.getInstance().canDeviceSendSmsJava());

        watch.front().findViewById(R.id.main_alexa_button).performClick();
        watch.waitFor("What\u2019s the message?");
        watch.waitUntil(() -> watch.texts().stream().anyMatch(text -> text.contains("Sending SMS to Bob.")), "the sending caption");
        View loading = watch.front().findViewById(R.id.loading_animation);
        watch.waitUntil(loading::isShown, "the loading overlay");
        CompletableFuture<Boolean> sent = send("+15551234567", "See you at 6 https://a.co/d/x1");
        Intent[] compose = new Intent[1];
        // The one-element array carries the peeked intent out of the lambda;
        // peekNextStartedActivity looks at the intent without taking it off the queue.
        watch.waitUntil(() -> (compose[0] = shadowOf(Watch.app()).peekNextStartedActivity()) != null, "the messaging app");
        assertEquals(Intent.ACTION_SENDTO, compose[0].getAction());
        assertEquals("smsto:+15551234567", compose[0].getDataString());
        assertEquals("See you at 6", compose[0].getStringExtra("sms_body"));
        watch.waitFor(IdleStateFragment.class);
        watch.waitUntil(() -> !loading.isShown()
                && (watch.front().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0,
                "the overlay gone and the screen allowed to sleep");
        assertTrue(sent.get());

        // paired with an iPhone: the message can't be sent
        Settings.Global.putInt(Watch.app().getContentResolver(), "paired_device_os_type", 2);
        // Five seconds let the previous turn's five-second speech end before the next press.
        watch.run(java.time.Duration.ofSeconds(5));
        watch.front().findViewById(R.id.main_alexa_button).performClick();
        watch.waitUntil(loading::isShown, "the loading overlay");
        sent = send("+15551234567", "See you at 6");
        watch.waitFor("Messages can't be sent when your watch is paired with an iPhone.");
        watch.waitUntil(() -> !loading.isShown(), "the overlay gone");
        assertNull(shadowOf(Watch.app()).peekNextStartedActivity());

        // the user cancels while the service still speaks: the canceled card stays until its Done button leads to Idle
        watch.run(java.time.Duration.ofSeconds(5));
        // Sixty seconds of speech keep the turn in SPEAKING, so the cancel below lands while the
        // service still speaks.
        NativeCore.speechMillis = 60000;
        watch.front().findViewById(R.id.reinvoke_alexa_button).performClick();
        watch.waitUntil(loading::isShown, "the loading overlay");
        watch.front().findViewById(R.id.speaking_state_cancel_button).performClick();
        watch.waitFor("Message canceled");
        // Done, while the canceled card is told again
        watch.front().findViewById(R.id.sms_response_dismiss).performClick();
        // Routing the card's event again right after Done checks that a repeated
        // sendSMSResponseCard does not bring the card back over Idle.
        ComponentRouter.getInstance().trigger("DisplayContent:sendSMSResponseCard", null);
        watch.waitFor(IdleStateFragment.class);
        assertNull(shadowOf(Watch.app()).peekNextStartedActivity());
    }

    @Test
    public void aDraftDispatchedBeforeItIsReadyReleasesItsWaiter() throws Exception {
        DraftSMS.createNewDraft();
        Future<BasicSMS> ready = DraftSMS.getReadyToSendSMS();
        // FAILED is dispatched while the draft is still not ready. The future must still complete,
        // with null, within one second, or get throws TimeoutException.
        DraftSMS.dispatch(DraftSMS.DispatchStatus.FAILED);
        assertNull(ready.get(1, TimeUnit.SECONDS));
    }

    /** The service hands the message to the app on its own thread and waits for the outcome. */
    private static CompletableFuture<Boolean> send(String number, String body) {
        // supplyAsync runs the call on the common fork-join pool. The test thread stays free to
        // drive the UI while this call blocks until the outcome.
        return CompletableFuture.supplyAsync(() -> SmsMessengerDAL.getInstance().onSendSmsMessageJava(number, body));
    }

    /**
     * Wraps a renderCaptions payload in a MediciWebMessage. The text goes into the JSON unescaped,
     * so it must contain no double quote or backslash.
     */
    private static String caption(String text) {
        return NativeCore.medici("{\"type\":\"renderCaptions\",\"payload\":{\"captionLines\":[{\"text\":\"" + text + "\"}]}}");
    }
}
