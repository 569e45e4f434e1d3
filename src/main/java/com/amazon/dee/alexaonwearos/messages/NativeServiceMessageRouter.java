package com.amazon.dee.alexaonwearos.messages;

import com.amazon.alexa.enablement.common.api.Logger;
import com.amazon.alexa.enablement.common.api.MessageObserver;
import com.amazon.alexa.enablement.common.api.MessageRouter;
import com.amazon.dee.alexaonwearos.pojos.NativeServiceMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.NonNull;

/**
 * Message Router class which delivers NativeServiceMessages to subscribed observers.
 */
public class NativeServiceMessageRouter implements MessageRouter<NativeServiceMessage> {
    private static final String TAG = NativeServiceMessageRouter.class.getSimpleName();
    /**
     * Touched by subscribe, unsubscribe and send only from internalExecutor, whose single thread
     * applies those changes in call order.
     */
    private final Map<MessageObserver<NativeServiceMessage>, ExecutorService> subscribers = new HashMap<>();
    private final Executor internalExecutor = Executors.newSingleThreadExecutor();
    @NonNull
    private final Logger logger;

    /**
     * Constructor for {@link NativeServiceMessageRouter}
     *
     * @param logger Logger to be used
     */
    public NativeServiceMessageRouter(@NonNull Logger logger) {
        this.logger = logger;
    }

    @Override
    public void subscribe(@NonNull MessageObserver<NativeServiceMessage> observer) {
        // A second subscribe of the same observer keeps its existing executor, so it is not
        // delivered twice. Each observer gets its own thread, keeping its messages in order.
        logger.d(TAG, "Subscribing NativeServiceMessage observer " + observer.hashCode());
        // Do this in a runnable to avoid concurrent access to Map from the same thread.
        internalExecutor.execute(() ->
                subscribers.computeIfAbsent(observer,
                        messageObserver -> Executors.newSingleThreadExecutor(runnable -> new Thread(
                                null, runnable, "NativeMessageObserverThread-" + messageObserver.hashCode()))
                )
        );
    }

    @Override
    public void unsubscribe(@NonNull MessageObserver<NativeServiceMessage> observer) {
        // Do this in a runnable to avoid concurrent access to Map from the same thread.
        internalExecutor.execute(() -> {
            logger.d(TAG, "Unsubscribing NativeServiceMessage observer " + observer.hashCode());
            // Returning null removes the entry; an observer that is not subscribed is left as is.
            // The observer's thread ends once the messages already handed to it are delivered.
            subscribers.computeIfPresent(observer, (messageObserver, executor) -> {
                executor.shutdown();
                return null;
            });
        });
    }

    @Override
    public void unsubscribeAll() {
        logger.d(TAG, "Unsubscribing ALL NativeServiceMessage observers");
        // Queued like each removal, so it removes every observer subscribed before the call, and
        // sends queued earlier still reach these observers.
        internalExecutor.execute(() -> {
            subscribers.values().forEach(ExecutorService::shutdown);
            subscribers.clear();
        });
    }

    @Override
    public void send(NativeServiceMessage nativeServiceMessage) {
        // Do this in a runnable to avoid concurrent access to Map from the same thread.
        internalExecutor.execute(() -> subscribers.forEach((messageObserver, executor) -> {
            // The filter runs on the internal thread; onNext runs on the observer's own thread.
            if (messageObserver.getMessageFilter().test(nativeServiceMessage)) {
                logger.d(TAG, "NativeServiceMessage being sent to observer: " + messageObserver.hashCode());
                executor.execute(() -> messageObserver.onNext(nativeServiceMessage));
            }
        }));
    }

}
