/*
 * Alexa enablement event kinds: Alexa state, fitness session control and its acknowledgements,
 * context, announcements and errors. Each is sent by its constant name, so renaming one breaks
 * decoding by peers.
 */
package com.amazon.alexa.enablement.common.message;

public enum EnablementMessageType implements MessageType{
    // Alexa State Updates
    ALEXA_STATE_UPDATE,
    ALEXA_SPEECH_INTERRUPT,

    START_FITNESS_SESSION,
    FITNESS_SESSION_STARTED,
    STOP_FITNESS_SESSION,
    FITNESS_SESSION_ENDED,
    PAUSE_FITNESS_SESSION,
    FITNESS_SESSION_PAUSED,
    RESUME_FITNESS_SESSION,
    FITNESS_SESSION_RESUMED,

    FITNESS_CONTEXT_UPDATE,

    // Notifications
    FITNESS_STATS_ANNOUNCEMENT,

    // Errors
    FITNESS_SESSION_ERROR;

    @Override
    public String getMessageType() {
        return name();
    }
}
