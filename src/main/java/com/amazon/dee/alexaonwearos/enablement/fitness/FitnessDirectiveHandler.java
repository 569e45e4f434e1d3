/*
 * Turns fitness session-control directives (start, stop, pause, resume) into enablement messages
 * and delivers them to the application that answers the fitness boot intent. handle resolves that
 * destination first, then builds a state payload from the directive's JSON. sendRemoteMessage
 * wraps the payload through createMessage and blocks until delivery completes or the standard
 * timeout passes. If no provider can be found, either while resolving or while delivering,
 * sendProviderNotFoundMessage reports a FITNESS_SESSION_ERROR event back through the native
 * message sender. The speech-expected flag on the app runner is raised before each send and
 * cleared again when the send fails.
 */
package com.amazon.dee.alexaonwearos.enablement.fitness;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import androidx.annotation.Nullable;

import com.amazon.alexa.enablement.common.api.Logger;
import com.amazon.alexa.enablement.common.api.Version;
import com.amazon.alexa.enablement.common.api.application.ApplicationFactory;
import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.amazon.alexa.enablement.common.api.application.RemoteApplication;
import com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi;
import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessEnvironment;
import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessStartContext;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessPayload;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessStateError;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessStateErrorPayload;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessStatePayload;
import com.amazon.alexa.enablement.common.message.AlexaEnablementMessage;
import com.amazon.alexa.enablement.common.util.JsonUtil;
import com.amazon.dee.alexaonwearos.connectivity.XAppRunner;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.enablement.fitness.model.FitnessCommon;
import com.amazon.dee.alexaonwearos.enablement.fitness.model.FitnessDirective;
import com.amazon.dee.alexaonwearos.messages.NativeMessageSender;
import com.amazon.dee.alexaonwearos.messages.avs.AVSDirective;
import com.amazon.dee.alexaonwearos.pojos.NativeServiceMessage;
import com.amazon.dee.alexaonwearos.remote.ComponentResolver;
import com.amazon.dee.alexaonwearos.remote.RemoteMessageSender;
import com.amazon.dee.alexaonwearos.remote.exceptions.ProviderNotFoundException;
import com.google.common.annotations.VisibleForTesting;

import java.time.ZonedDateTime;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.NonNull;

/**
 * Processes Fitness AVSDirectives received from AVS.
 */
public class FitnessDirectiveHandler {
    private static final String TAG = FitnessDirectiveHandler.class.getSimpleName();

    @NonNull private final Logger logger;
    @NonNull private final RemoteMessageSender remoteMessageSender;
    @NonNull private final Context context;
    @NonNull private final ComponentResolver componentResolver;
    @NonNull private final NativeMessageSender nativeMessageSender;
    /**
     * Tells the app runner whether a spoken enablement response is expected; raised before every
     * send and lowered only when a send fails.
     */
    @NonNull private final XAppRunner xAppRunner;

    public FitnessDirectiveHandler(
            @NonNull final Logger logger,
            @NonNull final RemoteMessageSender remoteMessageSender,
            @NonNull final Context context,
            @NonNull final ComponentResolver componentResolver,
            @NonNull final NativeMessageSender nativeMessageSender,
            @NonNull final XAppRunner xAppRunner) {
        this.logger = logger;
        this.remoteMessageSender = remoteMessageSender;
        this.context = context;
        this.componentResolver = componentResolver;
        this.nativeMessageSender = nativeMessageSender;
        this.xAppRunner = xAppRunner;
    }

    /**
     * Handle the provided Fitness Directive.
     * This method will only process AVSFitnessDirectives.
     * @param directive AVSDirective to be processed.
     */
    public void handle(@NonNull final AVSDirective directive) {
        final String directiveName = directive.getHeader().getName();
        logger.i(TAG, "Handling fitness directive: " + directiveName);

        // The header name selects the API; any value other than the four session-control ones
        // reaches the default branch below, which throws IllegalArgumentException to the caller.
        final FitnessEnablementApi fitnessEnablementApi = FitnessConstants.toFitnessApiType(directiveName);
        final IRemoteApplication destination;

        // The destination is resolved before any payload is parsed, so a missing provider is
        // reported even for a directive whose payload would not parse.
        try {
            destination = componentResolver.getDestinationApplication(context, new Intent("com.amazon.alexa.enablement.fitness.intent.action.BOOT"));
        } catch (final RuntimeException e) {
            logger.e(TAG, String.format("Failed to resolve application due to %s", e.getMessage()));
            // No destination exists at this point, so an empty RemoteApplication is named as the
            // provider and the exception text becomes the description; nothing is sent to any
            // provider.
            sendProviderNotFoundMessage(RemoteApplication.builder().build(), e.getMessage());
            return;
        }

        final FitnessStatePayload.Request payload;
        final FitnessDirective.StartFitnessSession startPayload;
        final FitnessDirective.StopFitnessSession stopPayload;
        final FitnessDirective.PauseFitnessSession pausePayload;
        final FitnessDirective.ResumeFitnessSession resumePayload;
        // Each case assigns exactly one of the typed directive locals; only payload is used after
        // the switch.
        switch (fitnessEnablementApi) {
            case START_FITNESS_SESSION:
                // The start payload is parsed leniently, so a malformed body still starts a
                // session with the defaults chosen by getEnvironment and getActivityType.
                startPayload = parseStartDirective(directive.getPayload());
                // Only the start payload carries the resolved provider; the other three carry just
                // the session id copied from the directive.
                payload = FitnessStatePayload.Start.builder()
                    .withProvider(destination)
                    .withStartContext(AlexaFitnessStartContext.builder()
                                        .withEnvironment(getEnvironment(startPayload.getEnvironmentType()))
                                        .withActivityType(getActivityType(startPayload.getWorkoutType()))
                                        .build())
                    .build();
                break;
            case STOP_FITNESS_SESSION:
                // Stop, pause and resume are parsed without a fallback, so a Gson parse exception
                // propagates out of handle.
                stopPayload = JsonUtil.gson().fromJson(directive.getPayload(), FitnessDirective.StopFitnessSession.class);
                payload = FitnessStatePayload.Stop.builder()
                        .withSessionId(stopPayload.getSessionId())
                        .build();
                break;
            case PAUSE_FITNESS_SESSION:
                pausePayload = JsonUtil.gson().fromJson(directive.getPayload(), FitnessDirective.PauseFitnessSession.class);
                payload = FitnessStatePayload.Pause.builder()
                        .withSessionId(pausePayload.getSessionId())
                        .build();
                break;
            case RESUME_FITNESS_SESSION:
                resumePayload = JsonUtil.gson().fromJson(directive.getPayload(), FitnessDirective.ResumeFitnessSession.class);
                payload = FitnessStatePayload.Resume.builder()
                        .withSessionId(resumePayload.getSessionId())
                        .build();
                break;
            default:
                throw new IllegalArgumentException("Unsupported Fitness session control directive: " + directiveName);
        }
        sendRemoteMessage(directiveName, fitnessEnablementApi, payload, destination);
    }

    // Supports 2x Alexa messages with optional fields
    private FitnessDirective.StartFitnessSession parseStartDirective(final String rawPayload) {
        // Any exception from Gson is caught here and replaced by a start payload with no fields
        // set, which later resolves to OUTDOOR and RUN.
        try {
            return JsonUtil.gson().fromJson(
                    rawPayload, FitnessDirective.StartFitnessSession.class);
        } catch (final Exception e) {
            logger.i(TAG, "Unable to parse version 2.x start directive, using default ");
            return FitnessDirective.StartFitnessSession.builder().build();
        }
    }

    private String getActivityType(final FitnessCommon.WorkoutType workoutType) {
        // A null workout type falls back to RUN's activity type, so a start directive without a
        // workout type is reported as a run.
        return workoutType == null ? FitnessCommon.WorkoutType.RUN.getActivityType() : workoutType.getActivityType();
    }

    private AlexaFitnessEnvironment getEnvironment(final String environmentType) {
        // A null type falls back to OUTDOOR; otherwise valueOf needs the exact constant name, case
        // included, and any other string throws IllegalArgumentException out of handle.
        return environmentType == null ? AlexaFitnessEnvironment.OUTDOOR : AlexaFitnessEnvironment.valueOf(environmentType);
    }

    @NonNull @VisibleForTesting
    Message createMessage(final FitnessEnablementApi fitnessEnablementApi,
                          @Nullable final FitnessPayload payload,
                          final IRemoteApplication destination) {
        // Message version is fixed at 1.0.0; the source is this app's own package name, and the
        // built enablement message is converted to an Android Message for the sender.
        return AlexaEnablementMessage.builder()
                .withApi(FitnessConstants.toEnablementMessageType(fitnessEnablementApi))
                .withMessageVersion(new Version(1, 0, 0))
                .withSource(ApplicationFactory.getRemoteApplication(context.getApplicationInfo().packageName))
                .withDestination(destination)
                .withPayload(payload)
                .build()
                .toMessage();
    }

    private void sendRemoteMessage(final String directiveName, final FitnessEnablementApi fitnessEnablementApi,
                                   final FitnessPayload payload, final IRemoteApplication destination) {
        logger.i(TAG, "Sending fitness state payload for: " + directiveName);
        // Set before the send so it is already in place while delivery is in flight; a successful
        // send leaves it set.
        xAppRunner.setAlexaEnablementSpeechExpected(true);
        try {
            // get blocks the calling thread for up to Constants.STANDARD_TIMEOUT_SECONDS; that
            // thread is the native observer's single worker, so a slow provider delays every later
            // directive.
            remoteMessageSender.send(
                    context,
                    destination,
                    createMessage(fitnessEnablementApi, payload, destination))
                    .get(Constants.STANDARD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            // Any failure means no speech response will come, so the flag is reset before the
            // error is classified.
            xAppRunner.setAlexaEnablementSpeechExpected(false);
            // A missing provider arrives as the cause of an ExecutionException; timeouts and
            // interrupts carry no such cause and are only logged.
            if (e.getCause() instanceof ProviderNotFoundException) {
                final String errorMessage = String.format("%s: %s", e, destination);
                logger.warn(TAG, errorMessage);
                sendProviderNotFoundMessage(destination, errorMessage);
                return;
            }
            logger.e(TAG, String.format("Error triggered when sending remote message: [%s] | directiveName: [%s] | api: [%s] | destination: [%s]",
                            e.getMessage(), directiveName, fitnessEnablementApi, destination));
        }
    }

    private void sendProviderNotFoundMessage(final IRemoteApplication destination, final String description) {
        // Each error event gets a fresh random UUID and the current time in epoch milliseconds, so
        // repeated failures produce distinct events.
        NativeServiceMessage message = new NativeServiceMessage();
        message.setName("FitnessEvent");
        message.setId(UUID.randomUUID().toString());
        message.setTimestamp(ZonedDateTime.now().toInstant().toEpochMilli());

        // The error payload names the provider, the PROVIDER_NOT_FOUND error type and the failure
        // text passed in.
        FitnessStateErrorPayload startState = FitnessStateErrorPayload.builder()
                .withProvider(destination)
                .withErrorMessageType(FitnessStateError.Started.PROVIDER_NOT_FOUND)
                .withDescription(description)
                .build();

        try {
            // The envelope is built as FITNESS_SESSION_ERROR with null in the slot where
            // FitnessEventHandler passes the source application's name, then converted to a JSON
            // object.
            message.setPayload(JsonUtil.gson().toJsonTree(AVSFitnessEnvelopeBuilder
                                                                  .toAVSEventEnvelope(FitnessEnablementApi.FITNESS_SESSION_ERROR, null, startState, logger))
                                       .getAsJsonObject());
            nativeMessageSender.send(message);
        } catch (IllegalArgumentException| ClassCastException exception) {
            logger.e(TAG, "Error creating AVSEventEnvelope due to - " + exception.getMessage(), exception);
        }
    }

}
