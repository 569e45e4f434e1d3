/*
 * Immutable record of one Alexa state transition. AlexaStateManager creates one for each setState
 * call and sends it with the change event.
 */
package com.amazon.dee.alexaonwearos.alexa;

public class AlexaStateChangeEvent {
    private final AlexaState originalState;
    private final AlexaState newState;

    public AlexaStateChangeEvent(AlexaState originalState, AlexaState newState) {
        this.originalState = originalState;
        this.newState = newState;
    }

    public AlexaState getOriginalState() {
        return this.originalState;
    }

    public AlexaState getNewState() {
        return this.newState;
    }
}
