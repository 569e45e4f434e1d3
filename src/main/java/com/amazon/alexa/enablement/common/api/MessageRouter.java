package com.amazon.alexa.enablement.common.api;

/**
 * Provides a way to subscribe to events and send those events to all subscribed observers.
 */
public interface MessageRouter<E> {
  /** @param observer {@link MessageObserver} to receive events through */
  void subscribe(MessageObserver<E> observer);

  /** @param observer Previously subscribed {@link MessageObserver} to remove events through */
  void unsubscribe(MessageObserver<E> observer);

  /** Unsubscribes all current subscribers */
  void unsubscribeAll();

  /** @param event Send event to all subscribed {@link MessageObserver}s */
  void send(E event);
}
