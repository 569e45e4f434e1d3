/*
 * Only these two states reach providers, inside ALEXA_STATE_UPDATE payloads.
 */
package com.amazon.alexa.enablement.common.message.payload.alexa;

/**
 * The assistant's states that are forwarded to provider apps.
 */
public enum AlexaState {
    IDLE,
    SPEAKING
}
