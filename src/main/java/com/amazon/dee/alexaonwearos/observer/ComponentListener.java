package com.amazon.dee.alexaonwearos.observer;

import com.amazon.dee.alexaonwearos.logging.Log;

import java.util.function.Consumer;

public class ComponentListener {
    private static final String TAG = ComponentListener.class.getSimpleName();
    private final Consumer callback;

    /**
     * A callback written as a class. It is a Consumer, so the constructor takes it as it takes a
     * lambda.
     */
    public interface Callback extends Consumer<Object> {
        void execute(Object data);

        @Override
        default void accept(Object data) {
            execute(data);
        }
    }

    public ComponentListener(Consumer callback) {
        this.callback = callback;
    }

    /**
     * A null callback does nothing. Callback exceptions are logged and swallowed, so one failing
     * listener does not stop a trigger loop.
     */
    public <T> void fire(T data) {
        if (callback != null) {
            try {
                callback.accept(data);
            } catch (Exception e) {
                Log.error(TAG, "Caught exception while firing the callback: " + e.getMessage());
            }
        }
    }
}
