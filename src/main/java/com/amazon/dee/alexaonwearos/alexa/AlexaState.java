/*
 * Lists Alexa's interaction states, each with a fixed integer code used in state-change event
 * names.
 */
package com.amazon.dee.alexaonwearos.alexa;

public enum AlexaState {
    Listening(0),
    Thinking(1),
    Speaking(2),
    Idle(3),
    Connecting(4),
    Expecting(5);

    private final int value;

    AlexaState(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
