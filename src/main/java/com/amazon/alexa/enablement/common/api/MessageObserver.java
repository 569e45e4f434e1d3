package com.amazon.alexa.enablement.common.api;

import java.util.function.Predicate;

/**
 * Receiver of events that a MessageRouter sends to its subscribers.
 */
public interface MessageObserver<E> {
    void onNext(E event);

    void onComplete();

    /**
     * @return filter to apply when forwarding events.
     */
    Predicate<E> getMessageFilter();
}
