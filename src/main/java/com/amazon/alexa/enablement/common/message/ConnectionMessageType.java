/*
 * Handshake message kinds, sent on the wire by their constant names.
 */
package com.amazon.alexa.enablement.common.message;

public enum ConnectionMessageType implements MessageType
{
    SYN,
    ACK,
    DISCONNECT;

    @Override
    public String getMessageType() {
        return name();
    }
}
