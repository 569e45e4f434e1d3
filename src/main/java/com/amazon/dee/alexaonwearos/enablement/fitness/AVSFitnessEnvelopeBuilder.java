/*
 * Converts a fitness enablement message, given as a FitnessEnablementApi value plus a Payload,
 * into an AVS event envelope in the Alexa.Health.Fitness namespace. toAVSEventEnvelope casts the
 * payload to the subtype each API expects. For the session start, pause, resume, end and error
 * cases it first checks ids through validatePayload. It then builds the matching FitnessEvent,
 * with a Session from getSession, and wraps it via buildAVSEventEnvelope. Event names come from
 * FitnessConstants, so a case added here that uses toEventName also needs an entry in that map,
 * and the class keeps no state between calls.
 */
package com.amazon.dee.alexaonwearos.enablement.fitness;

import com.amazon.alexa.enablement.common.api.Logger;
import com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi;
import com.amazon.alexa.enablement.common.fitness.announcement.AlexaFitnessStatsAnnouncement;
import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessContext;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessContextUpdatePayload;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessPayload;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessStateError;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessStateErrorPayload;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessStatePayload;
import com.amazon.alexa.enablement.common.message.Payload;
import com.amazon.dee.alexaonwearos.enablement.fitness.model.FitnessCommon;
import com.amazon.dee.alexaonwearos.enablement.fitness.model.FitnessEvent;
import com.amazon.dee.alexaonwearos.enablement.fitness.model.exception.InvalidWorkoutTypeException;
import com.amazon.dee.alexaonwearos.messages.avs.AVSEvent;
import com.amazon.dee.alexaonwearos.messages.avs.AVSEventEnvelope;
import com.amazon.dee.alexaonwearos.messages.avs.AVSHeader;
import com.google.common.base.Strings;

import java.util.UUID;

/**
 * Static-only helper; the private constructor prevents instances.
 */
public final class AVSFitnessEnvelopeBuilder {
    private static final String TAG = AVSFitnessEnvelopeBuilder.class.getSimpleName();

    private AVSFitnessEnvelopeBuilder() {}

    /**
     * Returns one envelope per message. A payload whose runtime type doesn't match the case for
     * api fails with ClassCastException. An empty session or provider id fails with
     * IllegalArgumentException. An api without a case, such as START_FITNESS_SESSION, falls to the
     * default and throws.
     */
    public static AVSEventEnvelope toAVSEventEnvelope(
            FitnessEnablementApi api, String providerId, Payload payload, Logger logger)
            throws IllegalArgumentException, ClassCastException {

        // The cast comes before the switch, so an unsupported api with a non-fitness payload fails
        // here with ClassCastException rather than with the IllegalArgumentException in the
        // default branch.
        FitnessPayload fitnessPayload = (FitnessPayload) payload;
        switch (api) {
            case FITNESS_SESSION_STARTED:
            case FITNESS_SESSION_PAUSED:
            // Started, paused and resumed share one event shape that carries only the session, so
            // the api alone picks the name; for example, FITNESS_SESSION_PAUSED gives
            // FitnessSessionPaused.
            case FITNESS_SESSION_RESUMED: {
                // This also requires the payload to be a FitnessStatePayload.Response: any other
                // type leaves sessionId null and throws before the cast below.
                validatePayload(providerId, fitnessPayload);
                FitnessEvent.FitnessSessionControl event = FitnessEvent.FitnessSessionControl.builder()
                        .withSession(
                                getSession(((FitnessStatePayload.Response) fitnessPayload).getFitnessContext(),
                                        providerId, logger))
                        .build();
                return buildAVSEventEnvelope(FitnessConstants.toEventName(api), event);
            }
            case FITNESS_SESSION_ENDED: {
                validatePayload(providerId, fitnessPayload);
                // The payload must be both an Ended and a Response. The reason and the summary
                // flag come from Ended, while end time, stats and session come from the context.
                FitnessStatePayload.Ended endedPayload = (FitnessStatePayload.Ended) fitnessPayload;
                AlexaFitnessContext fitnessContext =
                        ((FitnessStatePayload.Response) fitnessPayload).getFitnessContext();
                FitnessEvent.FitnessSessionEnded event = FitnessEvent.FitnessSessionEnded.builder()
                        .withEndTime(fitnessContext.getEndTime().toString())
                        .withReason(endedPayload.getReason().name())
                        .withSession(getSession(fitnessContext, providerId, logger))
                        .withSamples(FitnessEvent.MilestoneReached.getSamples(fitnessContext.getStats()))
                        .withIsWorkoutSummaryEnabled(endedPayload.getIsWorkoutSummaryEnabled())
                        .build();
                return buildAVSEventEnvelope(FitnessConstants.toEventName(api), event);
            }
            case FITNESS_SESSION_ERROR: {
                // The error type picks the event name through getErrorEventName; for example, a
                // FitnessStateError.Started value gives FitnessSessionStartedError.
                FitnessStateErrorPayload errorResponsePayload = (FitnessStateErrorPayload) payload;
                FitnessStateError.Type errorMessageType = errorResponsePayload.getErrorMessageType();
                // For PROVIDER_NOT_FOUND the ids aren't checked. If that payload has no context,
                // getSession returns null and the event is built without a session.
                validatePayload(providerId, fitnessPayload);

                FitnessEvent.FitnessSessionError event = FitnessEvent.FitnessSessionError.builder()
                        .withSession(getSession(errorResponsePayload.getFitnessContext(), providerId, logger))
                        .withType(errorMessageType.toString())
                        .withMessage(errorResponsePayload.getDescription())
                        .build();
                return buildAVSEventEnvelope(FitnessConstants.getErrorEventName(errorMessageType), event);
            }
            // Stats announcements and context updates skip validatePayload, so empty ids pass
            // through these two cases unchecked.
            case FITNESS_STATS_ANNOUNCEMENT: {
                logger.d(TAG, "Handling fitness stats announcement");
                AlexaFitnessStatsAnnouncement statsAnnouncementPayload = (AlexaFitnessStatsAnnouncement) fitnessPayload;
                // The context's stats become the milestone samples, and the leading stat and the
                // motivation flag are passed alongside them.
                FitnessEvent.MilestoneReached event = FitnessEvent.MilestoneReached.from(
                        getSession(statsAnnouncementPayload.getContext(), providerId, logger),
                        statsAnnouncementPayload.getIsMotivationEnabled(), statsAnnouncementPayload.getLeadingStat(),
                        statsAnnouncementPayload.getContext().getStats());
                return buildAVSEventEnvelope(FitnessConstants.toEventName(api), event);
            }
            case FITNESS_CONTEXT_UPDATE: {
                logger.i(TAG, "Handling Fitness Session Context Updates");
                FitnessContextUpdatePayload responsePayload = (FitnessContextUpdatePayload) payload;
                AlexaFitnessContext fitnessContext = responsePayload.getFitnessContext();
                // Carries only the session id and samples, not a full Session, so getSession and
                // its workout-type fallback aren't used here.
                FitnessEvent.FitnessContextUpdate fitnessContextUpdate =
                        FitnessEvent.FitnessContextUpdate.builder()
                                .withSessionId(fitnessContext.getSessionId())
                                .withSamples(FitnessEvent.MilestoneReached.getSamples(fitnessContext.getStats()))
                                .build();
                return buildAVSEventEnvelope(FitnessConstants.toEventName(api), fitnessContextUpdate);
            }
            default:
                throw new IllegalArgumentException("Unsupported API: " + api);
        }
    }

    /**
     * Every header gets payload version 2.0 and a new random UUID, so two calls with the same
     * event give different message ids.
     */
    private static AVSEventEnvelope buildAVSEventEnvelope(String eventName, FitnessEvent event) {
        return AVSEventEnvelope.builder()
                .withEvent(AVSEvent.builder()
                        .withHeader(AVSHeader.builder()
                                .withName(eventName)
                                .withNamespace(FitnessConstants.NAMESPACE)
                                .withMessageId(UUID.randomUUID().toString())
                                .withPayloadVersion(FitnessConstants.FITNESS_V2)
                                .build())
                        .withPayload(event)
                        .build())
                .build();
    }

    /**
     * A null context returns null, which lets callers build events without a session.
     */
    private static FitnessCommon.Session getSession(AlexaFitnessContext context, String providerId, Logger logger) {
        if (context == null) {
            return null;
        }
        FitnessCommon.Session.SessionBuilder sessionBuilder = FitnessCommon.Session.builder()
                .withId(context.getSessionId())
                .withProviderId(providerId)
                .withEnvironmentType(context.getEnvironment())
                .withStartTime(context.getStartTime().toString());
        FitnessCommon.WorkoutType workoutType;
        // An activity type that fromActivityType rejects doesn't fail the envelope: the error is
        // logged and the session is labelled RUN instead.
        try {
            workoutType = FitnessCommon.WorkoutType.fromActivityType(context.getActivityType());
        } catch (InvalidWorkoutTypeException ex) {
            logger.e(TAG, "Invalid workoutType detected. ", ex);
            logger.i(TAG, "Attaching default WorkoutType of " + FitnessCommon.WorkoutType.RUN + " to AlexaFitnessContext");
            workoutType = FitnessCommon.WorkoutType.RUN;
        }
        sessionBuilder.withWorkoutType(workoutType);
        return sessionBuilder.build();
    }

    /**
     * Throws unless both the payload's session id and providerId are non-null and non-empty. A
     * payload that is neither a Response nor an error payload has no session id to read, so it
     * always throws.
     */
    private static void validatePayload(String providerId, FitnessPayload payload) {
        String sessionId;
        if (payload instanceof FitnessStatePayload.Response) {
            sessionId = ((FitnessStatePayload.Response) payload).getFitnessContext().getSessionId();
        }
        else if (payload instanceof FitnessStateErrorPayload) {
            FitnessStateErrorPayload errorPayload = (FitnessStateErrorPayload) payload;
            // A provider-not-found start error returns before any check, even when providerId is
            // empty.
            if (errorPayload.getErrorMessageType().equals(FitnessStateError.Started.PROVIDER_NOT_FOUND)) {
                return;
            }
            sessionId = errorPayload.getFitnessContext().getSessionId();
        } else {
            sessionId = null;
        }
        // For example, a valid sessionId with an empty providerId throws, and the message shows
        // both values.
        if (Strings.isNullOrEmpty(sessionId) || Strings.isNullOrEmpty(providerId)) {
            throw new IllegalArgumentException(String.format("Retrieved null or empty ids: sessionId: %s | providerId: %s", sessionId, providerId));
        }
    }
}
