/*
 * Fans enablement messages out to subscribed observers, and each observer gets its own
 * single-thread executor. One shared single-thread router executor runs every subscribe,
 * unsubscribe and send task in call order. The subscribers HashMap is read and changed only inside
 * those tasks, so it needs no locking. Each observer's filter is tested on the router thread,
 * while onNext runs on the observer's own thread, which keeps delivery to any one observer in send
 * order.
 */
package com.amazon.dee.alexaonwearos.enablement.fitness;

import com.amazon.alexa.enablement.common.api.Logger;
import com.amazon.alexa.enablement.common.api.MessageObserver;
import com.amazon.alexa.enablement.common.api.MessageRouter;
import com.amazon.alexa.enablement.common.message.AlexaEnablementMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.NonNull;

/**
 * Class to add MessageObserver to it
 */
public class EnablementMessageRouter implements MessageRouter<AlexaEnablementMessage> {

    private static final String TAG = EnablementMessageRouter.class.getSimpleName();

    private final Map<MessageObserver<AlexaEnablementMessage>, ExecutorService> subscribers = new HashMap<>();
    /**
     * This is the only thread that reads or changes subscribers.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Logger logger;

    public EnablementMessageRouter(@NonNull Logger logger) {
        this.logger = logger;
    }

    @Override
    public void subscribe(final MessageObserver<AlexaEnablementMessage> observer) {
        logger.d(TAG, "Subscribing AlexaEnablementMessage Observer" + observer.hashCode());
        // With computeIfAbsent, a repeat subscribe of the same observer keeps its existing
        // executor rather than starting a second thread.
        executor.execute(() -> subscribers.computeIfAbsent(observer,
            (subscriber) -> Executors.newSingleThreadExecutor(
                r -> new Thread(null, r, "FitnessMessageObserverThread-" + subscriber.hashCode()))));
    }

    @Override
    public void unsubscribe(final MessageObserver<AlexaEnablementMessage> observer) {
        executor.execute(() -> {
            logger.d(TAG, "Unsubscribing AlexaEnablementMessage Observer" + observer.hashCode());
            // Returning null from the remapping function removes the entry. The observer's thread
            // ends once the messages already handed to it are delivered.
            subscribers.computeIfPresent(observer,
                (subscriber, observerExecutor) -> {
                    observerExecutor.shutdown();
                    return null;
                });

        });
    }

    @Override
    public void unsubscribeAll() {
        logger.d(TAG, "Unsubscribing All AlexaEnablementMessage Observer");
        // Queued like each unsubscribe, so it removes every observer subscribed before the call,
        // and sends queued earlier still reach them.
        executor.execute(() -> {
            subscribers.values().forEach(ExecutorService::shutdown);
            subscribers.clear();
        });
    }

    @Override
    public void send(AlexaEnablementMessage message) {
        logger.d(TAG, "send " + message.getApi().name());
        // The inner executor is the observer's own and shadows the field. A message sent before an
        // earlier-called subscribe task has run still reaches that observer, because the router
        // runs tasks in call order.
        executor.execute(() -> subscribers.forEach((observer, executor) -> {
            if (observer.getMessageFilter().test(message)) {
                logger.d(TAG, "AlexaEnablementMessage being sent to observer" + observer.hashCode());
                executor.execute(() -> observer.onNext(message));
            }
        }));
    }
}
