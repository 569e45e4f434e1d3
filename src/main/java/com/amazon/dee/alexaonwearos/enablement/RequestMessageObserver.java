/*
 * Answers three system requests from the remote fitness application, GET_FEATURES, GET_IS_READY
 * and GET_IS_UPDATE_REQUIRED, with a ResponseMessage. onNext validates the request and builds the
 * response payload for its type. It then resolves the destination from the fitness BOOT intent and
 * sends the response through RemoteMessageSender. Readiness comes from onboarding progress stored
 * in shared preferences, and the update check compares the service version with the requested
 * minimum. The feature list is fixed.
 */
package com.amazon.dee.alexaonwearos.enablement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;

import com.amazon.alexa.enablement.common.api.Logger;
import com.amazon.alexa.enablement.common.api.MessageObserver;
import com.amazon.alexa.enablement.common.api.Version;
import com.amazon.alexa.enablement.common.api.application.ApplicationFactory;
import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.amazon.alexa.enablement.common.api.features.AlexaFeature;
import com.amazon.alexa.enablement.common.api.features.AlexaFeatureStatus;
import com.amazon.alexa.enablement.common.message.RequestMessage;
import com.amazon.alexa.enablement.common.message.ResponseMessage;
import com.amazon.alexa.enablement.common.message.SystemMessageType;
import com.amazon.alexa.enablement.common.message.payload.AlexaNamespace;
import com.amazon.alexa.enablement.common.message.payload.Request;
import com.amazon.alexa.enablement.common.message.payload.Response;
import com.amazon.dee.alexaonwearos.AlexaEnablementService;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.remote.ComponentResolver;
import com.amazon.dee.alexaonwearos.remote.RemoteMessageSender;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import lombok.NonNull;

public class RequestMessageObserver implements MessageObserver<RequestMessage> {
    private static final String TAG = RequestMessageObserver.class.getSimpleName();
    /**
     * These are the types the filter accepts. onNext's switch handles exactly these three, so
     * adding a type here needs a matching case there, or onNext throws.
     */
    private final Set<SystemMessageType> filterMessages = new HashSet<>(
            Arrays.asList(SystemMessageType.GET_FEATURES, SystemMessageType.GET_IS_READY,
                    SystemMessageType.GET_IS_UPDATE_REQUIRED));
    private final Logger logger;
    private final RemoteMessageSender remoteMessageSender;
    private final Context context;
    private final ComponentResolver componentResolver;

    /**
     * Default constructor of {@link RequestMessageObserver}.
     *
     * @param logger                        The {@link Logger} for logging.
     * @param remoteMessageSender           The {@link RemoteMessageSender} used to send response
     *                                      messages.
     * @param context                       An instance of {@link Context}.
     * @param componentResolver             The {@link ComponentResolver} used to resolve the
     *                                      destination application.
     */
    public RequestMessageObserver(@NonNull final Logger logger,
                                  @NonNull final RemoteMessageSender remoteMessageSender,
                                  @NonNull final Context context,
                                  @NonNull final ComponentResolver componentResolver) {
        this.logger = logger;
        this.remoteMessageSender = remoteMessageSender;
        this.context = context;
        this.componentResolver = componentResolver;
    }

    @NonNull
    @Override
    public Predicate<RequestMessage> getMessageFilter() {
        // A request with a null API is rejected here, because HashSet.contains(null) returns false
        // when no null was added.
        return message -> filterMessages.contains(message.getApi());
    }

    @Override
    public void onNext(final RequestMessage requestMessage) {
        final SystemMessageType messageType = requestMessage.getApi();
        final UUID messageId = requestMessage.getId();
        // The payload is cast and read before the null checks. A payload of another type throws
        // ClassCastException, and a null payload throws NullPointerException, before the check
        // below runs.
        final String requestData = ((Request) requestMessage.getPayload()).getData();
        final Response payload;
        final SystemMessageType systemMessageType;

        logger.d(TAG, String.format(
                "Processing message | api: %s | id: %s | thread: %s | messageType: %s",
                messageType, messageId, Thread.currentThread(), RequestMessage.class.getName()));

        // Validation throws instead of replying, so a request with a missing api, id or data gets
        // no response.
        if (messageType == null || messageId == null || requestData == null) {
            throw new IllegalArgumentException("api/id/requestData is(are) null.");
        }

        switch (messageType){
            case GET_FEATURES:
                payload = createGetFeaturesPayload(requestData);
                systemMessageType = SystemMessageType.GET_FEATURES;
                break;
            case GET_IS_READY:
                payload = createIsReadyResponsePayload();
                systemMessageType = SystemMessageType.GET_IS_READY;
                break;
            case GET_IS_UPDATE_REQUIRED:
                payload = createIsUpdateRequiredPayload(requestData);
                systemMessageType = SystemMessageType.GET_IS_UPDATE_REQUIRED;
                break;

            // Reached only by a type outside the filter set, for example when onNext is called
            // directly.
            default:
                throw new IllegalArgumentException("Unsupported API: " + messageType);
        }

        IRemoteApplication remoteApplication = null;
        // The destination is resolved after the payload is built. If resolution fails, the
        // computed payload is discarded and nothing is sent.
        try {
            remoteApplication = componentResolver.getDestinationApplication(context,
                    new Intent("com.amazon.alexa.enablement.fitness.intent.action.BOOT"));
        } catch (RuntimeException exception) {
            logger.e(TAG, String.format(
                    "Failed to resolve application due to %s", exception.getMessage()));
            return;
        }
        // The id and message version are copied from the request, the source is the fixed package
        // name, and the timestamp is the current time.
        final Message responseMessage = ResponseMessage.builder()
                .withApi(systemMessageType)
                .withId(requestMessage.getId())
                .withPayload(payload)
                .withMessageVersion(requestMessage.getMessageVersion())
                .withSource(ApplicationFactory.getRemoteApplication("com.amazon.dee.alexaonwearos"))
                .withDestination(remoteApplication)
                .withTimestamp(ZonedDateTime.now())
                .build()
                .toMessage();
        remoteMessageSender.send(context, remoteApplication, responseMessage);
    }

    /**
     * The app counts as ready when the stored OOBEProgress equals the OOBE_COMPLETED step index. A
     * missing preference reads as 0, which counts as ready only if that step index is 0.
     */
    private Response createIsReadyResponsePayload() {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE);
        int oobeProgress = sharedPreferences.getInt("OOBEProgress", 0);
        return Response.builder()
                .withResult(oobeProgress == Constants.OOBEProgress.OOBE_COMPLETED.getStepIndex())
                .build();
    }

    /**
     * The result is true when the running service version is below the requested minimum. For
     * example, service 1.2.0 with minimum 1.3.0 gives true, while a minimum of 1.2.0 gives false.
     */
    private Response createIsUpdateRequiredPayload(String minimumVersion) {
        Version currentVersion = AlexaEnablementService.getServiceVersion();
        return Response.builder().withResult(currentVersion.isLessThan(Version.fromString(minimumVersion))).build();
    }

    /**
     * Returns the same two features for every request: workout controls and workout cues in the
     * fitness namespace, each with minimum version 1.0.0 and no maximum version.
     */
    private Response createGetFeaturesPayload(String listOfFeatures) {
        List<AlexaFeatureStatus> features = Arrays.asList(
                AlexaFeatureStatus.builder()
                        .withName(AlexaFeature.Fitness.WORKOUT_CONTROLS.getValue())
                        .withNamespace(AlexaNamespace.FITNESS.toString())
                        .withMinimumVersion(new Version(1, 0, 0))
                        .withMaximumVersion(null)
                        .build(),
                AlexaFeatureStatus.builder()
                        .withName(AlexaFeature.Fitness.WORKOUT_CUES.getValue())
                        .withNamespace(AlexaNamespace.FITNESS.toString())
                        .withMinimumVersion(new Version(1, 0, 0))
                        .withMaximumVersion(null)
                        .build());

        return Response.builder()
                .withResult(features)
                .build();
    }

    @Override
    public void onComplete() {
        // Only logs; this observer holds no per-stream state to release.
        logger.i(TAG, "onComplete");
    }
}
