package com.amazon.dee.alexaonwearos.messages;

import com.amazon.dee.alexaonwearos.pojos.NativeServiceMessage;

import java.util.LinkedList;
import java.util.Queue;

/**
 * MessageQueue holds NativeServiceMessages up to queueSize; when full, the oldest message is dropped.
 * The underlying queue is shared by all instances.
 */
public class MessageQueue {
    /**
     * Static, so every instance adds to and drains the same queue, while each trims it by its own
     * queueSize.
     */
    private static final Queue<NativeServiceMessage> MESSAGE_QUEUE = new LinkedList<>();
    private int queueSize;

    public MessageQueue(final int queueSize) {
        this.queueSize = queueSize;
    }

    /**
     * Add the message in Queue
     * @param message message to store
     */
    public void addMessage(NativeServiceMessage message) {
        MESSAGE_QUEUE.add(message);
        // Keeps at most queueSize items: with 3, adding a fourth drops the oldest. With 0 or less,
        // each add removes one message, so the queue never grows.
        if (MESSAGE_QUEUE.size() > queueSize) {
            MESSAGE_QUEUE.remove();
        }
    }

    /**
     * Removes the message from Queue
     *
     * @return message removed from the queue, or null if the queue is empty
     */
    public NativeServiceMessage removeMessage() {
        if(MESSAGE_QUEUE.size() > 0) {
            return MESSAGE_QUEUE.remove();
        }
        // A stored null message is also returned as null.
        return null;
    }

    /**
     * check if queue is empty
     *
     * @return true if empty else false
     */
    public boolean isEmpty() {
        return MESSAGE_QUEUE.isEmpty();
    }

    /**
     * No Of messages present in the Queue
     *
     * @return size of Queue
     */
    public int getNoOfMessagesInQueue() {
        return MESSAGE_QUEUE.size();
    }
}
