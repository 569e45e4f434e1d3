package com.amazon.dee.alexaonwearos.observer;

import android.os.Handler;
import android.os.Looper;

import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.messages.MessageBus;
import com.amazon.dee.alexaonwearos.messages.MessageQueue;
import com.amazon.dee.alexaonwearos.pojos.NativeServiceMessage;
import com.amazon.dee.alexaonwearos.utils.IdGenerator;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * Process-wide hub that keeps named event listeners and one-shot response consumers keyed by
 * message id.
 */
public final class ComponentRouter {
    private static final String TAG = ComponentRouter.class.getSimpleName();
    /**
     * Concurrent, as listeners are added and removed on the UI thread while other threads trigger,
     * and a listener may stop listening while its event is told.
     */
    private static final Map<String, Set<ComponentListener>> EVENT_LISTENERS_MAP = new ConcurrentHashMap<>();
    private static ComponentRouter instance = null;
    private static boolean isXAppInitialized = false;
    private ConcurrentHashMap<String, Consumer> awaitingMessageIds;
    private MessageQueue messageQueue;

    private ComponentRouter() {
        this.awaitingMessageIds = new ConcurrentHashMap<String, Consumer>();
        // Buffers outgoing messages sent before onMainHandlerInitialize or after
        // onMainHandlerDestroy.
        this.messageQueue = new MessageQueue(Constants.MESSAGE_QUEUE_SIZE);
    }

    public static ComponentRouter getInstance() {
        if (instance == null) {
            instance = new ComponentRouter();
        }
        return instance;
    }

    public synchronized void onMainHandlerInitialize() {
        // The flag is set before draining, so each drained message goes straight to the bus
        // instead of being queued again.
        isXAppInitialized = true;
        while (!messageQueue.isEmpty()) {
            sendMessageToNativeService(messageQueue.removeMessage());
        }
        Log.debug(TAG, "All queued messages sent");
    }

    public synchronized void onMainHandlerDestroy() {
        isXAppInitialized = false;
        Log.debug(TAG, "Main handler destroyed");
    }

    /**
     * Sends directly only while the main handler is initialized; otherwise the message waits in
     * messageQueue. It holds the lock of onMainHandlerInitialize, so a message queued while that
     * runs on another thread is not left behind after the queue was drained.
     */
    public synchronized void sendMessageToNativeService(NativeServiceMessage nativeServiceMessage) {
        if (isXAppInitialized) {
            MessageBus.getInstance().sendMessageToNativeService(nativeServiceMessage);
        } else {
            messageQueue.addMessage(nativeServiceMessage);
        }
    }

    public void sendRequestToNativeServiceWithName(String name) {
        NativeServiceMessage message = new NativeServiceMessage();
        message.setName(name);
        message.setTimestamp(System.currentTimeMillis());
        message.setObjective("request");
        message.setId(IdGenerator.getId());

        ComponentRouter.getInstance().sendMessageToNativeService(message);
    }

    public void listenTo(String eventName, ComponentListener listener) {
        // One listener set per event name. Adding the same listener instance twice has no effect.
        EVENT_LISTENERS_MAP.computeIfAbsent(eventName, s -> new CopyOnWriteArraySet<>()).add(listener);
    }

    public void stopListening(String eventName, ComponentListener listener) {
        Set<ComponentListener> listeners = EVENT_LISTENERS_MAP.get(eventName);

        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * A reused id replaces the earlier consumer. The entry is dropped after 10000 ms on the main
     * looper if no response has consumed it.
     */
    public void setNativeServiceResponseListener(Consumer consumer, String id) {
        try {
            awaitingMessageIds.put(id, consumer);
            // Have handler to remove ids in 10 seconds if they are not used
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.postDelayed(() -> {
                awaitingMessageIds.remove(id);
            }, 10000);
        } catch (Exception e) {
            Log.error(TAG, "Caught exception while adding IDs into map: " + e.getMessage());
        }

    }

    /**
     * Returns true whenever a consumer was registered, even if it threw. The entry is removed only
     * after accept succeeds; otherwise it waits for the 10 s timeout.
     */
    public boolean sendResponseToComponent(String messageId, NativeServiceMessage message) {
        Consumer consumer = awaitingMessageIds.get(messageId);
        if (consumer != null) {
            try {
                consumer.accept(message);
                awaitingMessageIds.remove(messageId);
            } catch (Exception e) {
                Log.error(TAG, "Caught exception while firing the callback: " + e.getMessage());
            }
            return true;
        }
        return false;
    }

    public void stopListening(String eventName) {
        Set<ComponentListener> listeners = EVENT_LISTENERS_MAP.get(eventName);

        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Clears the listeners of every event and all pending response consumers.
     */
    public void stopListening() {
        EVENT_LISTENERS_MAP.clear();
        awaitingMessageIds.clear();
    }

    public <T> void trigger(String eventName, T data) {
        Set<ComponentListener> listeners = EVENT_LISTENERS_MAP.get(eventName);

        if (listeners != null) {
            // Listeners run synchronously on the caller's thread, in the order they were added,
            // each listener that was listening when the trigger began.
            for (ComponentListener listener : listeners) {
                listener.fire(data);
            }
        }
    }

    /**
     * Listeners receive null as data.
     */
    public void trigger(String eventName) {
        trigger(eventName, null);
    }
}
