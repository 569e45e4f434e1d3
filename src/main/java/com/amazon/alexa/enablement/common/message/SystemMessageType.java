/*
 * System query kinds shared by requests and responses, sent by constant name.
 */
package com.amazon.alexa.enablement.common.message;

public enum SystemMessageType implements MessageType {
    GET_FEATURES,
    GET_IS_UPDATE_REQUIRED,
    GET_IS_READY;

    @Override
    public String getMessageType() {
        return name();
    }
}
