/*
 * Forwards Alexa's IDLE and SPEAKING states to the remote fitness application as
 * ALEXA_STATE_UPDATE enablement messages, and clears XAppRunner's speech-expected flag once a
 * state arrives after SPEAKING. Each call to handleAlexaStateChange resolves the destination from
 * the fitness BOOT intent and stops if that fails or the destination is not connected. Otherwise
 * it sends the matching update and then compares the new state with lastState, the only state kept
 * between calls. Calls that return early leave lastState unchanged.
 */
package com.amazon.dee.alexaonwearos.enablement;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.amazon.alexa.enablement.common.api.Version;
import com.amazon.alexa.enablement.common.api.application.ApplicationFactory;
import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.amazon.alexa.enablement.common.message.AlexaEnablementMessage;
import com.amazon.alexa.enablement.common.message.EnablementMessageType;
import com.amazon.alexa.enablement.common.message.payload.alexa.AlexaState;
import com.amazon.alexa.enablement.common.message.payload.alexa.AlexaStateUpdate;
import com.amazon.dee.alexaonwearos.connectivity.XAppRunner;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.remote.ComponentResolver;
import com.amazon.dee.alexaonwearos.remote.RemoteConnectionManager;
import com.amazon.dee.alexaonwearos.remote.RemoteMessageSender;

import lombok.NonNull;

public class AlexaStateChangeHandler {
    private static final String TAG = AlexaStateChangeHandler.class.getSimpleName();
    private final RemoteMessageSender remoteMessageSender;
    private final RemoteConnectionManager remoteConnectionManager;
    private final ComponentResolver componentResolver;
    private final Context context;
    private final XAppRunner xAppRunner;
    /**
     * Previous state passed to handleAlexaStateChange. It starts empty, so the first call never
     * clears the speech flag.
     */
    private String lastState = "";

    /**
     * Constructor of {@link AlexaStateChangeHandler}.
     *
     * @param remoteMessageSender       Allows sending remote messages.
     * @param remoteConnectionManager   Manages the connection with the remote component.
     * @param componentResolver         Used for resolving the remote component.
     * @param context                   Provides the context where the class is used.
     * @param xAppRunner                Notified when Alexa stops speaking.
     */
    public AlexaStateChangeHandler(@NonNull final RemoteMessageSender remoteMessageSender,
                                   @NonNull final RemoteConnectionManager remoteConnectionManager,
                                   @NonNull final ComponentResolver componentResolver,
                                   @NonNull final Context context,
                                   @NonNull final XAppRunner xAppRunner) {
        this.remoteMessageSender = remoteMessageSender;
        this.remoteConnectionManager = remoteConnectionManager;
        this.componentResolver = componentResolver;
        this.context = context;
        this.xAppRunner = xAppRunner;
    }

    /**
     * Encapsulates the handling of the Alexa State Change message.
     *
     * @param updatedState contains
     *                     the state that Alexa is entering.
     */
    public void handleAlexaStateChange(final String updatedState) {
        final IRemoteApplication remoteApplication;
        // Resolution failures surface as RuntimeException; the state change is logged and dropped,
        // and lastState keeps its old value.
        try {
            remoteApplication = componentResolver.getDestinationApplication(
                    context, new Intent("com.amazon.alexa.enablement.fitness.intent.action.BOOT"));
        } catch (RuntimeException e) {
            Log.e(TAG, String.format("Failed to resolve application due to %s", e.getMessage()));
            return;
        }

        // Nothing is sent to a disconnected destination and lastState is left as it was. A
        // SPEAKING recorded earlier therefore still triggers the flag reset on the next connected
        // call.
        if (!remoteConnectionManager.isConnected(remoteApplication)) {
            return;
        }
        Log.d(TAG, String.format("Handling Alexa State Change %s", updatedState));

        // Only the exact uppercase strings IDLE and SPEAKING produce a message. Any other value is
        // logged and sends nothing, but it still becomes lastState. A null updatedState throws in
        // the string switch.
        switch (updatedState) {
            case "IDLE":
                remoteMessageSender.send(context, remoteApplication,
                        createMessage(AlexaState.IDLE, remoteApplication));
                break;
            case "SPEAKING":
                remoteMessageSender.send(context, remoteApplication,
                        createMessage(AlexaState.SPEAKING, remoteApplication));
                break;
            default:
                Log.d(TAG, String.format("Nothing to handle for state %s", updatedState));
                break;
        }
        // Runs for any new state, including a repeated one. For example, SPEAKING then IDLE clears
        // the flag, and SPEAKING then SPEAKING clears it too.
        if ("SPEAKING".equals(lastState)) {
            xAppRunner.setAlexaEnablementSpeechExpected(false);
        }
        lastState = updatedState;
    }

    /**
     * Builds a version 1.0.0 state-update message whose source is this app's own package name and
     * whose destination is the resolved application, then converts it to an Android Message for
     * the sender.
     */
    private Message createMessage(final AlexaState alexaState, final IRemoteApplication remoteApplication) {
        return AlexaEnablementMessage.builder()
                .withApi(EnablementMessageType.ALEXA_STATE_UPDATE)
                .withMessageVersion(new Version(1, 0, 0))
                .withSource(ApplicationFactory.getRemoteApplication(context.getApplicationInfo().packageName))
                .withDestination(remoteApplication)
                .withPayload(AlexaStateUpdate.builder().withAlexaState(alexaState).build())
                .build()
                .toMessage();
    }
}
