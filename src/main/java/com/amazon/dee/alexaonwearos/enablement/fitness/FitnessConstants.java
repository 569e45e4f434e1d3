/*
 * Holds the Alexa.Health.Fitness namespace, the payload versions, and the directive and event
 * names, plus lookups between those names, FitnessEnablementApi values and EnablementMessageType
 * values. toFitnessApiType reads incoming directive or event names. toEventName and
 * getErrorEventName give the outgoing event name for an api or an error type. The bidirectional
 * FITNESS_API_MAP converts between api and message type in either direction. All maps are
 * immutable and built when the class is initialized; the Guava builders throw at that point on a
 * duplicate key, and the bimap also throws on a duplicate value.
 */
package com.amazon.dee.alexaonwearos.enablement.fitness;

import static com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi.FITNESS_CONTEXT_UPDATE;
import static com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi.FITNESS_SESSION_ENDED;
import static com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi.FITNESS_SESSION_ERROR;
import static com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi.FITNESS_SESSION_PAUSED;
import static com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi.FITNESS_SESSION_RESUMED;
import static com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi.FITNESS_SESSION_STARTED;
import static com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi.FITNESS_STATS_ANNOUNCEMENT;
import static com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi.PAUSE_FITNESS_SESSION;
import static com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi.RESUME_FITNESS_SESSION;
import static com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi.START_FITNESS_SESSION;
import static com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi.STOP_FITNESS_SESSION;

import com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessStateError;
import com.amazon.alexa.enablement.common.message.EnablementMessageType;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Constants File and Api mapper
 */
public final class FitnessConstants {
    /**
     * The envelope builder puts this namespace in every AVS header it builds.
     */
    public static final String NAMESPACE = "Alexa.Health.Fitness";
    public static final String FITNESS_V1 = "1.0";
    /**
     * FITNESS_V2 is the payload version those headers carry.
     */
    public static final String FITNESS_V2 = "2.0";
    /**
     * These are directive names; toFitnessApiType maps each one to its matching *_FITNESS_SESSION
     * api.
     */
    public static final String START_FITNESS_DIRECTIVE = "StartFitnessSession";
    public static final String STOP_FITNESS_DIRECTIVE = "StopFitnessSession";
    public static final String PAUSE_FITNESS_DIRECTIVE = "PauseFitnessSession";
    public static final String RESUME_FITNESS_DIRECTIVE = "ResumeFitnessSession";

    /**
     * These are event names; the STOP constants use the word Ended, matching
     * FITNESS_SESSION_ENDED.
     */
    public static final String START_FITNESS_EVENT = "FitnessSessionStarted";
    public static final String STOP_FITNESS_EVENT = "FitnessSessionEnded";
    public static final String PAUSE_FITNESS_EVENT = "FitnessSessionPaused";
    public static final String RESUME_FITNESS_EVENT = "FitnessSessionResumed";
    /**
     * There is one error event name per session phase, and getErrorEventName picks among them by
     * error type.
     */
    public static final String START_FITNESS_ERROR_EVENT = "FitnessSessionStartedError";
    public static final String STOP_FITNESS_ERROR_EVENT = "FitnessSessionEndedError";
    public static final String PAUSE_FITNESS_ERROR_EVENT = "FitnessSessionPausedError";
    public static final String RESUME_FITNESS_ERROR_EVENT = "FitnessSessionResumedError";
    public static final String MILESTONE_REACHED_EVENT = "MilestoneReached";
    public static final String CONTEXT_UPDATE_EVENT = "FitnessContextUpdateMessage";

    /**
     * Keys are both directive names and event names. All four error event names map to
     * FITNESS_SESSION_ERROR, so this lookup doesn't tell which phase failed.
     */
    private static final Map<String, FitnessEnablementApi> FITNESS_API_CONSTANT_MAP = ImmutableMap
            .<String, FitnessEnablementApi>builder()
            .put(START_FITNESS_DIRECTIVE, START_FITNESS_SESSION)
            .put(STOP_FITNESS_DIRECTIVE, STOP_FITNESS_SESSION)
            .put(PAUSE_FITNESS_DIRECTIVE, PAUSE_FITNESS_SESSION)
            .put(RESUME_FITNESS_DIRECTIVE, RESUME_FITNESS_SESSION)
            .put(START_FITNESS_ERROR_EVENT, FitnessEnablementApi.FITNESS_SESSION_ERROR)
            .put(STOP_FITNESS_ERROR_EVENT, FitnessEnablementApi.FITNESS_SESSION_ERROR)
            .put(PAUSE_FITNESS_ERROR_EVENT, FitnessEnablementApi.FITNESS_SESSION_ERROR)
            .put(RESUME_FITNESS_ERROR_EVENT, FitnessEnablementApi.FITNESS_SESSION_ERROR)
            .put(START_FITNESS_EVENT, FITNESS_SESSION_STARTED)
            .put(STOP_FITNESS_EVENT, FITNESS_SESSION_ENDED)
            .put(PAUSE_FITNESS_EVENT, FITNESS_SESSION_PAUSED)
            .put(RESUME_FITNESS_EVENT, FITNESS_SESSION_RESUMED)
            .build();

    /**
     * Gives one outgoing name per api. FITNESS_SESSION_ERROR resolves to the resumed-error name
     * here, while the envelope builder takes error names from getErrorEventName instead.
     */
    private static final Map<FitnessEnablementApi, String> FITNESS_API_EVENT_MAP =
            ImmutableMap.<FitnessEnablementApi, String>builder()
            .put(FITNESS_SESSION_STARTED, START_FITNESS_EVENT)
            .put(FITNESS_SESSION_ENDED, STOP_FITNESS_EVENT)
            .put(FITNESS_SESSION_PAUSED, PAUSE_FITNESS_EVENT)
            .put(FITNESS_SESSION_RESUMED, RESUME_FITNESS_EVENT)
            .put(FITNESS_STATS_ANNOUNCEMENT, MILESTONE_REACHED_EVENT)
            .put(FITNESS_CONTEXT_UPDATE, CONTEXT_UPDATE_EVENT)
            .put(FitnessEnablementApi.FITNESS_SESSION_ERROR, RESUME_FITNESS_ERROR_EVENT)
            .build();

    /**
     * Map between FitnessApi and EnablementMessageType.
     */
    private static final BiMap<FitnessEnablementApi, EnablementMessageType> FITNESS_API_MAP =
            ImmutableBiMap.<FitnessEnablementApi, EnablementMessageType>builder()
                    .put(FITNESS_CONTEXT_UPDATE, EnablementMessageType.FITNESS_CONTEXT_UPDATE)
                    .put(FITNESS_SESSION_ENDED, EnablementMessageType.FITNESS_SESSION_ENDED)
                    .put(FITNESS_SESSION_PAUSED, EnablementMessageType.FITNESS_SESSION_PAUSED)
                    .put(FITNESS_SESSION_RESUMED, EnablementMessageType.FITNESS_SESSION_RESUMED)
                    .put(FITNESS_SESSION_STARTED, EnablementMessageType.FITNESS_SESSION_STARTED)
                    .put(FITNESS_STATS_ANNOUNCEMENT, EnablementMessageType.FITNESS_STATS_ANNOUNCEMENT)
                    .put(PAUSE_FITNESS_SESSION, EnablementMessageType.PAUSE_FITNESS_SESSION)
                    .put(RESUME_FITNESS_SESSION, EnablementMessageType.RESUME_FITNESS_SESSION)
                    .put(START_FITNESS_SESSION, EnablementMessageType.START_FITNESS_SESSION)
                    .put(STOP_FITNESS_SESSION, EnablementMessageType.STOP_FITNESS_SESSION)
                    .put(FITNESS_SESSION_ERROR, EnablementMessageType.FITNESS_SESSION_ERROR)
                    .build();

    private FitnessConstants() {}

    /**
     * Throws IllegalArgumentException for a name not in the map; for example, MilestoneReached is
     * only an outgoing name and isn't a key here.
     */
    public static FitnessEnablementApi toFitnessApiType(String eventName) {
        if (!FITNESS_API_CONSTANT_MAP.containsKey(eventName)) {
            throw new IllegalArgumentException("There's no mapping from " + eventName + " to FitnessEnablementApiType");
        }

        return FITNESS_API_CONSTANT_MAP.get(eventName);
    }

    /**
     * Unlike toFitnessApiType, this throws a plain RuntimeException for an unmapped api, such as
     * START_FITNESS_SESSION.
     */
    public static String toEventName(FitnessEnablementApi api) {
        final String FAILURE_MESSAGE = "There's no mapping from " + api + " to event name";
        if (!FITNESS_API_EVENT_MAP.containsKey(api)) {
            throw new RuntimeException(FAILURE_MESSAGE);
        }

        return FITNESS_API_EVENT_MAP.get(api);
    }

    /**
     * Returns null, rather than throwing, for an api that isn't in FITNESS_API_MAP.
     */
    public static EnablementMessageType toEnablementMessageType(FitnessEnablementApi fitnessApi) {
        return FITNESS_API_MAP.get(fitnessApi);
    }

    /**
     * Does a reverse lookup through the bimap's inverse; a message type with no entry gives null.
     */
    public static FitnessEnablementApi toFitnessEnablementApi(EnablementMessageType enablementMessageType) {
        return FITNESS_API_MAP.inverse().get(enablementMessageType);
    }

    /**
     * Chooses by the error type's subtype; for example, a FitnessStateError.Paused value gives
     * FitnessSessionPausedError. Any other subtype throws IllegalArgumentException, and a null
     * type fails with NullPointerException at getClass while the message is being built.
     */
    public static String getErrorEventName(FitnessStateError.Type errorMessageType) {
        if (errorMessageType instanceof FitnessStateError.Started) {
            return FitnessConstants.START_FITNESS_ERROR_EVENT;
        } else if (errorMessageType instanceof FitnessStateError.Paused) {
            return FitnessConstants.PAUSE_FITNESS_ERROR_EVENT;
        } else if (errorMessageType instanceof FitnessStateError.Resumed) {
            return FitnessConstants.RESUME_FITNESS_ERROR_EVENT;
        } else if (errorMessageType instanceof FitnessStateError.Ended) {
            return FitnessConstants.STOP_FITNESS_ERROR_EVENT;
        } else {
            throw new IllegalArgumentException(
                    "Unsupported error type" + errorMessageType.getClass().getName());
        }
    }
}
