/*
 * Picks alexaStateChanged notifications out of native service messages and passes the Alexa state
 * they carry to AlexaStateChangeHandler. The nested JSON payload string is parsed into
 * MediciWebMessagePayload in the filter and parsed again in onNext. The filter checks the message
 * name first, so only MediciWebMessage messages are ever parsed.
 */
package com.amazon.dee.alexaonwearos.enablement;

import com.amazon.alexa.enablement.common.api.MessageObserver;
import com.amazon.alexa.enablement.common.util.JsonUtil;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.pojos.NativeServiceMessage;
import com.amazon.dee.alexaonwearos.pojos.medicinativemessage.MediciWebMessagePayload;

import java.util.function.Predicate;

import lombok.NonNull;

public class AlexaStateChangeObserver implements MessageObserver<NativeServiceMessage> {
    private static final String TAG = AlexaStateChangeObserver.class.getSimpleName();

    private final AlexaStateChangeHandler alexaStateChangeHandler;

    public AlexaStateChangeObserver(
            @NonNull final AlexaStateChangeHandler alexaStateChangeHandler) {
        this.alexaStateChangeHandler = alexaStateChangeHandler;
    }

    @NonNull
    @Override
    public Predicate<NativeServiceMessage> getMessageFilter() {
        return message -> {
            // The name check short-circuits, so messages of other kinds return false without their
            // payload being decoded.
            if (!"MediciWebMessage".equals(message.getName())) {
                return false;
            }
            MediciWebMessagePayload payload = getMediciPayload(message);
            return "alexaStateChanged".equals(payload.getType());
        };
    }

    @Override
    public void onNext(NativeServiceMessage message) {
        MediciWebMessagePayload payload = getMediciPayload(message);
        Log.d(TAG, String.format("onNext Alexa State Change: %s", payload.getState()));
        // Passes the raw state string through; the handler decides which values produce an update.
        alexaStateChangeHandler.handleAlexaStateChange(payload.getState());
    }

    @Override
    public void onComplete() {
        Log.info(TAG, "onComplete");
    }

    /**
     * Reads the string stored under the payload key and decodes it with the library's shared Gson
     * instance; malformed JSON makes Gson throw rather than return a value.
     */
    private MediciWebMessagePayload getMediciPayload(NativeServiceMessage message) {
        return JsonUtil.gson().fromJson(
                message.getPayload().get("payload").getAsString(),
                MediciWebMessagePayload.class);
    }
}
