package com.amazon.dee.alexaonwearos.utils;

import com.amazon.dee.alexaonwearos.logging.Log;

import java.time.Instant;

/**
 * IdGenerator generates and manages the logic for creating unique identifiers.
 */
public final class IdGenerator {

    private static final String TAG = IdGenerator.class.getSimpleName();
    private static String startWebSessionTimestamp;
    private static int counter;

    private IdGenerator() {
    }

    static {
        // The timestamp is fixed when the class loads. IDs then read "w-<millis>-1",
        // "w-<millis>-2" and so on.
        startWebSessionTimestamp = String.valueOf(Instant.now().toEpochMilli());
        counter = 1;
    }

    /**
     * refreshId refreshes the generated ID
     */
    public static synchronized void refreshId() {
        // Starts a new sequence at 1 under a new timestamp.
        startWebSessionTimestamp = String.valueOf(Instant.now().toEpochMilli());
        counter = 1;
    }

    /**
     * Returns a string representing the next ID in the sequence. Always increments the sequence when called
     *
     * @return {@code String} representing the next available ID.
     */
    public static synchronized String getId() {
        // Synchronized so concurrent calls never lose a counter++ increment. Post-increment makes
        // the first ID of a sequence end in 1.
        String nextId = "w-" + startWebSessionTimestamp + "-" + counter++;
        Log.debug(TAG, "Next ID: " + nextId);
        return nextId;
    }

}
