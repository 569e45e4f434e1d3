/*
 * Watches native service messages, keeps only those named FitnessDirective, and hands each one to
 * FitnessDirectiveHandler on a dedicated worker thread. onNext returns at once. The worker parses
 * the payload's "directive" object into an AVSDirective and passes it on, so directives are
 * handled one at a time in arrival order. A payload that fails parsing is logged and answered with
 * an empty native message.
 */
package com.amazon.dee.alexaonwearos.enablement.fitness;

import androidx.annotation.Nullable;

import com.amazon.alexa.enablement.common.api.Logger;
import com.amazon.alexa.enablement.common.api.MessageObserver;
import com.amazon.alexa.enablement.common.util.JsonUtil;
import com.amazon.dee.alexaonwearos.messages.NativeMessageSender;
import com.amazon.dee.alexaonwearos.messages.avs.AVSDirective;
import com.amazon.dee.alexaonwearos.messages.avs.AVSHeader;
import com.amazon.dee.alexaonwearos.messages.avs.MalformedDirectiveException;
import com.amazon.dee.alexaonwearos.pojos.NativeServiceMessage;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import lombok.NonNull;

/**
 * Processes NativeServiceMessages of type FitnessDirectives received from AVS.
 */

public class FitnessNativeMessageObserver implements MessageObserver<NativeServiceMessage> {
    private static final String TAG = FitnessNativeMessageObserver.class.getSimpleName();

    @NonNull private final Logger logger;
    @NonNull private final NativeMessageSender messageSender;
    @NonNull private final FitnessDirectiveHandler fitnessDirectiveHandler;
    @NonNull private final Executor executor;

    public FitnessNativeMessageObserver(@NonNull final Logger logger,
                                        @NonNull final NativeMessageSender messageSender,
                                        @NonNull final FitnessDirectiveHandler fitnessDirectiveHandler) {
        this.logger = logger;
        this.messageSender = messageSender;
        this.fitnessDirectiveHandler = fitnessDirectiveHandler;
        // A single worker thread keeps directives in arrival order, and the blocking send inside
        // handle delays the directives queued behind it.
        this.executor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "FitnessNativeMessageObserverThread"));
    }

    /**
     * A filter for messages of type FitnessDirective as we are only concerned with these messages.
     * @return a predicate that filters messages by type FitnessDirective.
     */
    @NonNull @Override
    public Predicate<NativeServiceMessage> getMessageFilter() {
        // The match is exact and case-sensitive; the literal is on the left, so a message with a
        // null name is filtered out rather than throwing.
        return message -> "FitnessDirective".equals(message.getName());
    }

    @Override
    public void onNext(final NativeServiceMessage message) {
        // Checked on the caller's thread before queuing, so a message with a null name throws
        // NullPointerException there and nothing is scheduled.
        Preconditions.checkNotNull(message.getName(), "Message should NEVER have name as null");

        logger.d(TAG, "Received message | id: " + message.getId() + " | name: " +  message.getName());
        executor.execute(() -> {
            logger.d(TAG, "Processing message type: FitnessDirective | id: " + message.getId());

            AVSDirective directive;
            try {
                directive = parse(message.getPayload());
                fitnessDirectiveHandler.handle(directive);
            } catch (final MalformedDirectiveException e) {
                logger.e(TAG, "Failure parsing message | id: " + message.getId());
                // The reply is a NativeServiceMessage with no fields set.
                messageSender.send(new NativeServiceMessage());
            }
        });
    }

    @Override
    public void onComplete() {
        logger.info(TAG, "onComplete");
    }

    @VisibleForTesting
    @NonNull
    AVSDirective parse(@Nullable final JsonObject rawPayload)
            throws MalformedDirectiveException {
        // A null payload, a missing "directive" key, or a "directive" value that is not a JSON
        // object is rejected before Gson runs.
        if (rawPayload == null || !rawPayload.has("directive") || !rawPayload.get("directive").isJsonObject()) {
            logger.e(TAG, "Raw Payload does NOT contain directive");
            throw new MalformedDirectiveException();
        }
        try {
            final AVSDirective directive = JsonUtil.gson().fromJson(
                    rawPayload.getAsJsonObject("directive"), AVSDirective.class);
            final AVSHeader header = directive.getHeader();
            // Header, name and namespace are all required; for example
            // {"directive":{"header":{"name":"StartFitnessSession"}}} is rejected because it has
            // no namespace.
            if (header == null || Strings.isNullOrEmpty(header.getName()) || Strings.isNullOrEmpty(header.getNamespace())) {
                throw new MalformedDirectiveException("Required fields not present in the provided AVSDirective");
            }
            return directive;
        } catch (final JsonSyntaxException e) {
            throw new MalformedDirectiveException("Gson could not parse JSON for payload", e);
        }
    }
}
