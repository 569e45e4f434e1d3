/*
 * Gives each message kind the string toBundle writes under the api key.
 */
package com.amazon.alexa.enablement.common.message;

public interface MessageType {
    String getMessageType();
}
