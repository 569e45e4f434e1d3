/*
 * A lazily created singleton that holds the current and previous Alexa state. It announces each
 * change through ComponentRouter under the prefix plus the new state's code.
 */
package com.amazon.dee.alexaonwearos.alexa;

import com.amazon.dee.alexaonwearos.observer.ComponentRouter;

public final class AlexaStateManager {
    /**
     * Current state of Alexa. This is the one that query methods will see.
     */
    private AlexaState alexaStateCurr = AlexaState.Idle;
    /**
     * Stays Idle until the first setState call.
     */
    private AlexaState alexaStatePrev = AlexaState.Idle;

    private final ComponentRouter componentRouter;

    public AlexaState getAlexaStatePrev() {
        return alexaStatePrev;
    }

    public AlexaState getAlexaStateCurr() {
        return alexaStateCurr;
    }

    /**
     * For example, setState(Thinking) triggers "StateUpdate:1".
     */
    public static final String STATE_CHANGE_EVENT_PREFIX = "StateUpdate:";

    private static AlexaStateManager instance;

    public static AlexaStateManager getInstance() {
        if (instance == null) {
            instance = new AlexaStateManager();
        }
        return instance;
    }

    private AlexaStateManager() {
        componentRouter = ComponentRouter.getInstance();
    }

    public synchronized void setState(AlexaState newState) {
        // The event is built before the fields change, so its original state is the outgoing
        // current one. Setting the same state again still fires, with equal original and new
        // states.
        AlexaStateChangeEvent alexaStateChangeEvent = new AlexaStateChangeEvent(alexaStateCurr, newState);

        alexaStatePrev = this.alexaStateCurr;
        alexaStateCurr = newState;
        componentRouter.trigger(STATE_CHANGE_EVENT_PREFIX + newState.getValue(), alexaStateChangeEvent);
    }
}
