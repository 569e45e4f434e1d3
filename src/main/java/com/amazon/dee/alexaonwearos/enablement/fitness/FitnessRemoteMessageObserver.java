/*
 * Subscribes to enablement messages whose API is one of seven fitness session, stats and context
 * types, and forwards each to FitnessEventHandler on a dedicated worker thread. onNext checks the
 * api and id on the caller's thread and then queues the handling. Events therefore reach the
 * handler one at a time in arrival order. Any exception from handling is logged and the event is
 * dropped.
 */
package com.amazon.dee.alexaonwearos.enablement.fitness;

import com.amazon.alexa.enablement.common.api.Logger;
import com.amazon.alexa.enablement.common.api.MessageObserver;
import com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi;
import com.amazon.alexa.enablement.common.message.AlexaEnablementMessage;
import com.amazon.alexa.enablement.common.message.EnablementMessageType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import lombok.NonNull;

/**
 * Observes Fitness Enablement messages and passes them to the FitnessEventHandler.
 */
public class FitnessRemoteMessageObserver implements MessageObserver<AlexaEnablementMessage> {
    private static final String TAG = FitnessRemoteMessageObserver.class.getSimpleName();

    /**
     * Created with each observer instance; the single named thread keeps forwarded events in
     * arrival order.
     */
    @NonNull private final Executor executor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "FitnessRemoteMessageObserverThread"));
    @NonNull private final Logger logger;
    @NonNull private final FitnessEventHandler fitnessEventHandler;
    /**
     * Membership is compared by constant name, so an EnablementMessageType passes when its name
     * equals one of these FitnessEnablementApi names, for example FITNESS_CONTEXT_UPDATE.
     */
    @NonNull private final Set<String> filterMessages = new ImmutableSet.Builder<String>()
            .add(FitnessEnablementApi.FITNESS_SESSION_STARTED.name())
            .add(FitnessEnablementApi.FITNESS_SESSION_PAUSED.name())
            .add(FitnessEnablementApi.FITNESS_SESSION_RESUMED.name())
            .add(FitnessEnablementApi.FITNESS_SESSION_ENDED.name())
            .add(FitnessEnablementApi.FITNESS_SESSION_ERROR.name())
            .add(FitnessEnablementApi.FITNESS_STATS_ANNOUNCEMENT.name())
            .add(FitnessEnablementApi.FITNESS_CONTEXT_UPDATE.name())
            .build();

    public FitnessRemoteMessageObserver(
            @NonNull final Logger logger,
            @NonNull final FitnessEventHandler fitnessEventHandler) {
        this.logger = logger;
        this.fitnessEventHandler = fitnessEventHandler;
    }

    @NonNull
    @Override
    public Predicate<AlexaEnablementMessage> getMessageFilter() {
        // A message whose api is null makes this predicate throw NullPointerException rather than
        // return false.
        return message -> filterMessages.contains(message.getApi().name());
    }

    @Override
    public void onNext(final AlexaEnablementMessage alexaEnablementMessage) {
        // Both checks run before queuing, so a message missing its api or id fails on the caller's
        // thread and is never handled.
        Preconditions.checkNotNull(alexaEnablementMessage.getApi(), "API should NEVER have name as null");
        Preconditions.checkNotNull(alexaEnablementMessage.getId(), "ID should NEVER be null");

        final EnablementMessageType type = alexaEnablementMessage.getApi();
        // The type and id are captured before queuing so the task's log lines identify the message
        // without reading it again.
        final String id = alexaEnablementMessage.getId().toString();
        logger.d(TAG, String.format("Receive message | api: %s | id: %s", type, id));

        executor.execute(() -> {
            logger.d(TAG, String.format("Processing message | api: %s | id: %s", type, id));
            try {
                fitnessEventHandler.handle(alexaEnablementMessage);
            } catch (final Exception e) {
                logger.e(TAG, String.format("Failure parsing message | api: %s | id: %s | error: %s", type, id, e.getMessage()));
            }
        });

    }

    @Override
    public void onComplete() {
        logger.info(TAG, "onComplete");
    }
}
