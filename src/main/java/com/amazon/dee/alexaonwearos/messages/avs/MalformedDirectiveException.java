/*
 * Checked exception for a directive that cannot be parsed; its constructors take a default
 * message, a custom one, or a message with a wrapped cause.
 */
package com.amazon.dee.alexaonwearos.messages.avs;

public class MalformedDirectiveException extends Exception {
    public MalformedDirectiveException() {
        super("Unable to parse directive. Invalid message format.");
    }

    public MalformedDirectiveException(String message) {
        super(message);
    }

    public MalformedDirectiveException(String message, Exception e) {
        super(message, e);
    }
}
