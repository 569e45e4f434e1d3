package com.amazon.dee.alexaonwearos.observer;

import com.amazon.dee.alexaonwearos.logging.Log;

import java.util.function.Consumer;

public class ComponentListener {
    private static final String TAG = ComponentListener.class.getSimpleName();
    private final Consumer callback;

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
