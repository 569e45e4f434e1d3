/*
 * Checked exception carrying just a message, used when a provider cannot be found.
 */
package com.amazon.dee.alexaonwearos.remote.exceptions;

public class ProviderNotFoundException extends Exception {
    public ProviderNotFoundException(final String message) {
        super(message);
    }
}
