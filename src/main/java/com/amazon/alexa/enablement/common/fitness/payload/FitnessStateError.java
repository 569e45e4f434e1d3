package com.amazon.alexa.enablement.common.fitness.payload;

public class FitnessStateError {
    /**
     * Lets one field hold a constant from any phase's enum; each enum gets name() from
     * java.lang.Enum.
     */
    public interface Type {
        /**
         * Returns the name of this enum constant, exactly as declared in its
         * enum declaration.
         *
         * <b>Most programmers should rely on the {@link #toString} method
         * rather than calling this method.</b>
         */
        String name();
    }

    /**
     * Constant names repeat across these enums, such as UNKNOWN in all four, so only the enum type
     * shows the phase.
     */
    public enum Started implements Type{
        ALEXA_APP_UPDATE_REQUIRED,
        EQUIPMENT_SETUP_REQUIRED,
        PROFILE_MISSING,
        PROVIDER_NOT_CONNECTED,
        PROVIDER_NOT_FOUND,
        SESSION_STATE_INVALID,
        UNKNOWN,
        USER_INPUT_REQUIRED,
        WORKOUT_TYPE_NOT_SELECTED,
        WORKOUT_TYPE_NOT_SUPPORTED
    }

    public enum Paused implements Type{
        PROVIDER_NOT_CONNECTED,
        PROVIDER_NOT_FOUND,
        SESSION_STATE_INVALID,
        UNKNOWN
    }

    public enum Resumed implements Type{
        PROVIDER_NOT_CONNECTED,
        PROVIDER_NOT_FOUND,
        SESSION_STATE_INVALID,
        UNKNOWN
    }

    public enum Ended implements Type{
        PROVIDER_NOT_CONNECTED,
        PROVIDER_NOT_FOUND,
        SESSION_STATE_INVALID,
        UNKNOWN,
        USER_INPUT_REQUIRED
    }
}
