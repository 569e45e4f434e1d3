/*
 * Integer tags placed in Message.what, so a receiver knows which message class to decode with.
 */
package com.amazon.alexa.enablement.common.message;

public enum RemoteMessageType {
    ALEXA_ENABLEMENT_MESSAGE(1),
    CONNECTION_MESSAGE(2),
    REQUEST_MESSAGE(3),
    RESPONSE_MESSAGE(4);

    public final int value;

    public int getValue() {
        return value;
    }

    RemoteMessageType(final int val)
    {
        this.value = val;
    }
}
