/*
 * Sends one NativeServiceMessage to the native service through the MessageBus it is given. Before
 * handing the message over, it logs the id at info level and the name at debug level through the
 * supplied Logger.
 */
package com.amazon.dee.alexaonwearos.messages;

import com.amazon.alexa.enablement.common.api.Logger;
import com.amazon.dee.alexaonwearos.pojos.NativeServiceMessage;

import lombok.NonNull;

public class NativeMessageSender {
    private static final String TAG = NativeMessageSender.class.getSimpleName();

    private final Logger logger;

    private final MessageBus messageBus;

    /**
     * Lombok's NonNull makes the constructor throw NullPointerException when messageBus is null;
     * logger has no such check.
     */
    public NativeMessageSender(Logger logger, @NonNull MessageBus messageBus) {
        this.logger = logger;
        this.messageBus = messageBus;
    }

    public void send(NativeServiceMessage nativeServiceMessage) {
        logger.i(TAG, "Sending message to Native | messageId: " + nativeServiceMessage.getId());
        logger.d(TAG, "Message name: " + nativeServiceMessage.getName());

        messageBus.sendMessageToNativeService(nativeServiceMessage);
    }
}
