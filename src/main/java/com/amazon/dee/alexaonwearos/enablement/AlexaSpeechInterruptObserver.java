/*
 * Reacts to speech-interrupt enablement messages by asking the XAppRunner to cancel the current
 * Alexa interaction and recording a count metric. getMessageFilter selects messages by API type,
 * and onNext ignores the message body.
 */
package com.amazon.dee.alexaonwearos.enablement;

import com.amazon.alexa.enablement.common.api.MessageObserver;
import com.amazon.alexa.enablement.common.message.AlexaEnablementMessage;
import com.amazon.alexa.enablement.common.message.EnablementMessageType;
import com.amazon.dee.alexaonwearos.connectivity.XAppRunner;
import com.amazon.dee.alexaonwearos.constants.MetricsConstants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.utils.MetricsHelper;

import java.util.function.Predicate;

import lombok.NonNull;

public class AlexaSpeechInterruptObserver implements MessageObserver<AlexaEnablementMessage> {

    private static final String TAG = AlexaSpeechInterruptObserver.class.getSimpleName();

    private final XAppRunner xAppRunner;

    public AlexaSpeechInterruptObserver(@NonNull final XAppRunner xAppRunner) {
        this.xAppRunner = xAppRunner;
    }

    @NonNull
    @Override
    public Predicate<AlexaEnablementMessage> getMessageFilter() {
        // Compares the API enum constant's name with the message-type string, so a match needs the
        // two spellings to be identical; a message whose getApi() returns null throws here when
        // name() is called.
        return message -> message.getApi().name().equals(EnablementMessageType.ALEXA_SPEECH_INTERRUPT.getMessageType());
    }

    @Override
    public void onNext(AlexaEnablementMessage message) {
        Log.d(TAG, "Received Alexa Speech Interrupt. Cancelling speech...");
        xAppRunner.sendCancelAlexaInteractionMessage();
        // Records one count under the speech-interrupted metric, tagged with a fixed
        // overlay-dismissed label; the cancel request above has already been sent by this point.
        MetricsHelper.recordCountCloudWatch(MetricsConstants.MetricName.FITNESS_ALEXA_SPEECH_INTERRUPTED,
                "Fitness.AlexaOverlayDismissedOnClick");
    }

    @Override
    public void onComplete() {
        // no-op
    }
}
