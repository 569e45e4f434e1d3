/*
 * Converts each enablement message from a fitness provider into a native service message and sends
 * it. The message name depends on the message type. The payload is the AVS event envelope built
 * from the fitness API, the source application's name and the original payload, converted to a
 * JSON object.
 */
package com.amazon.dee.alexaonwearos.enablement.fitness;

import com.amazon.alexa.enablement.common.api.Logger;
import com.amazon.alexa.enablement.common.message.AlexaEnablementMessage;
import com.amazon.alexa.enablement.common.message.EnablementMessageType;
import com.amazon.alexa.enablement.common.util.JsonUtil;
import com.amazon.dee.alexaonwearos.messages.NativeMessageSender;
import com.amazon.dee.alexaonwearos.pojos.NativeServiceMessage;

import java.time.ZonedDateTime;
import java.util.UUID;

import lombok.NonNull;

/**
 * Converts Fitness Enablement messages into native service messages and sends them.
 */
public class FitnessEventHandler {
    private static final String TAG = FitnessEventHandler.class.getSimpleName();

    private final Logger logger;
    private final NativeMessageSender nativeMessageSender;

    public FitnessEventHandler(@NonNull final Logger logger,
                               @NonNull final NativeMessageSender nativeMessageSender) {
        this.logger = logger;
        this.nativeMessageSender = nativeMessageSender;
    }

    /**
     * Process incoming Fitness Enablement Message
     * @param message to process
     */
    public void handle(final AlexaEnablementMessage message) throws IllegalArgumentException, ClassCastException {
        logger.i(TAG, "Handling fitness event: " + String.valueOf(message.getApi()));
        NativeServiceMessage avsMessage = new NativeServiceMessage();
        // FITNESS_CONTEXT_UPDATE becomes "FitnessUpdate"; every other type becomes "FitnessEvent".
        avsMessage.setName(getNativeMessageName(message.getApi()));
        // A fresh random id and the current epoch-millisecond timestamp make each forwarded event
        // distinct.
        avsMessage.setId(UUID.randomUUID().toString());
        avsMessage.setTimestamp(ZonedDateTime.now().toInstant().toEpochMilli());
        // Exceptions from envelope building or JSON conversion propagate to the caller before
        // anything is sent; FitnessRemoteMessageObserver catches and logs them.
        avsMessage.setPayload(
                JsonUtil.gson()
                        .toJsonTree(AVSFitnessEnvelopeBuilder.toAVSEventEnvelope(
                                FitnessConstants.toFitnessEnablementApi(message.getApi()),
                                message.getSource().getName(),
                                message.getPayload(),
                                logger)).getAsJsonObject());
        logger.i(TAG, "Sending fitness event for " + String.valueOf(message.getApi()));
        nativeMessageSender.send(avsMessage);
    }

    private String getNativeMessageName(EnablementMessageType type) {
        return type == EnablementMessageType.FITNESS_CONTEXT_UPDATE ?
                "FitnessUpdate" :
                "FitnessEvent";
    }
}
