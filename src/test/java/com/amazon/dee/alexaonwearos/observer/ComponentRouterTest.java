/*
 * Checks that the shared ComponentRouter lets a listener remove itself from inside its own
 * callback while its event is being delivered.
 */
package com.amazon.dee.alexaonwearos.observer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Listeners of an event may stop listening while it is told, as the speaking screen's end-of-speech listener does. */
public class ComponentRouterTest {

    @Test
    public void listenersMayStopListeningWhileTheirEventIsTold() {
        ComponentRouter router = ComponentRouter.getInstance();
        List<Integer> fired = new ArrayList<>();
        ComponentListener[] listeners = new ComponentListener[2];
        for (int i = 0; i < listeners.length; i++) {
            int index = i;
            // The callback reads listeners[index] when it runs, by which time the slot has been
            // filled; index copies i because the lambda needs an effectively final value.
            listeners[i] = new ComponentListener(data -> {
                fired.add(index);
                router.stopListening("StateUpdate:IDLE", listeners[index]);
            });
            router.listenTo("StateUpdate:IDLE", listeners[i]);
        }

        router.trigger("StateUpdate:IDLE");
        router.trigger("StateUpdate:IDLE");
        // Each listener removes itself on its first call, so across the two triggers each one
        // records once, which gives two entries.
        assertEquals(2, fired.size());
    }
}
