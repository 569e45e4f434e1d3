package com.amazon.dee.alexaonwearos.remote;

/**
 * Constants used to manage remote applications.
 */
public final class RemoteConstants {
    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private RemoteConstants() {
    }

    /**
     * Connection request timeout (in seconds)
     */
    public static final int CONNECTION_REQUEST_TIME_OUT_SECONDS = 10;
}
