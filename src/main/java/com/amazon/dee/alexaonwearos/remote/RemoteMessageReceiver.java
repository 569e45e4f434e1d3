/*
 * Receives Messenger traffic from external applications and dispatches it on the main looper.
 * Every incoming message first goes through sendMessageAtTime, which resolves the sender's package
 * from the binder calling uid and verifies its signature. A failed check drops the message and
 * disconnects that application. handleMessage then branches on the what code. Enablement messages
 * go to the router only for connected sources, while connection and request messages that pass
 * their observer's filter are handed to the executor, so the observers run off the main thread.
 */
package com.amazon.dee.alexaonwearos.remote;

import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.amazon.alexa.enablement.common.api.Logger;
import com.amazon.alexa.enablement.common.api.MessageRouter;
import com.amazon.alexa.enablement.common.api.application.ApplicationFactory;
import com.amazon.alexa.enablement.common.api.application.IVerifiableApplication;
import com.amazon.alexa.enablement.common.message.AlexaEnablementMessage;
import com.amazon.alexa.enablement.common.message.ConnectionMessage;
import com.amazon.alexa.enablement.common.message.RemoteMessageType;
import com.amazon.alexa.enablement.common.message.RequestMessage;
import com.amazon.alexa.enablement.common.security.SignatureVerifier;
import com.amazon.dee.alexaonwearos.enablement.EnablementComponentRegistry;
import com.amazon.dee.alexaonwearos.enablement.RequestMessageObserver;

import java.util.concurrent.Executor;

/**
 * Responsible for receiving messages from remote components that implement the WearOS Alexa
 * Enablement Library
 */
public class RemoteMessageReceiver extends Handler {
    private static final String TAG = RemoteMessageReceiver.class.getSimpleName();

    private final RemoteConnectionManager connectionManager;
    private final MessageRouter<AlexaEnablementMessage> alexaEnablementMessageRouter;
    private final Executor executor;
    private final SignatureVerifier signatureVerifier;
    private final PackageManager packageManager;
    private final Logger logger;
    private final Messenger messenger;
    private final RequestMessageObserver requestMessageObserver;

    public RemoteMessageReceiver(
            RemoteConnectionManager connectionManager,
            MessageRouter<AlexaEnablementMessage> alexaEnablementMessageRouter,
            Executor executor,
            SignatureVerifier signatureVerifier,
            PackageManager packageManager,
            RequestMessageObserver requestMessageObserver,
            Logger logger) {
        // Binding to the main looper makes handleMessage run on the main thread no matter which
        // thread built the receiver.
        super(Looper.getMainLooper());
        this.connectionManager = connectionManager;
        this.alexaEnablementMessageRouter = alexaEnablementMessageRouter;
        this.signatureVerifier = signatureVerifier;
        this.packageManager = packageManager;
        this.executor = executor;
        this.logger = logger;
        // The Messenger wraps this handler; it is the reply channel placed in every outgoing
        // connection message.
        this.messenger = new Messenger(this);
        this.requestMessageObserver = requestMessageObserver;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public void handleMessage(Message msg) {
        logger.d(TAG, "handleMessage");
        if (msg.what == RemoteMessageType.ALEXA_ENABLEMENT_MESSAGE.getValue()) {
            final AlexaEnablementMessage alexaEnablementMessage =
                    AlexaEnablementMessage.fromMessage(msg);

            logger.debug(
                    TAG,
                    String.format(
                            "Sending AlexaEnablementMessage to AlexaEnablementMessageRouter ID: %s",
                            alexaEnablementMessage.getId()));

            // Messages from a source with no stored connection are dropped without a log. This
            // makes the SYN/ACK handshake a precondition for enablement traffic.
            if (connectionManager.isConnected(alexaEnablementMessage.getSource())) {
                alexaEnablementMessageRouter.send(alexaEnablementMessage);
            }
        } else if (msg.what == RemoteMessageType.CONNECTION_MESSAGE.getValue()) {
            final ConnectionMessage connectionMessage = ConnectionMessage.fromMessage(msg);

            if (connectionManager.getMessageFilter().test(connectionMessage)) {
                logger.debug(
                        TAG,
                        String.format(
                                "Sending ConnectionMessage to RemoteConnectionManager ID: %s",
                                connectionMessage.getId()));

                // onNext is handed to the executor so its ACK send and registration run off the
                // main looper.
                executor.execute(() -> connectionManager.onNext(connectionMessage));
            }
        } else if (msg.what == RemoteMessageType.REQUEST_MESSAGE.getValue()) {
            final RequestMessage requestMessage = RequestMessage.fromMessage(msg);
            if (requestMessageObserver.getMessageFilter().test(requestMessage)) {
                logger.debug(
                        TAG,
                        String.format(
                                "Sending RequestMessage to RemoteConnectionManager ID: %s",
                                requestMessage.getId()));

                // Request handling is likewise moved onto the executor after the observer's own
                // filter accepts it.
                executor.execute(() -> requestMessageObserver.onNext(requestMessage));
            }
        } else {
            // Unknown what codes are only logged.
            logger.warn(TAG, "Not able to handle message");
        }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        IVerifiableApplication clientApplication;
        // When called from a binder transaction, getCallingUid gives the uid of the sending
        // process. getNameForUid can return null for an unknown uid, which the check below catches
        // together with a null application.
        final String callingApplicationName =
                EnablementComponentRegistry.getPackageManager().getNameForUid(Binder.getCallingUid());
        clientApplication = ApplicationFactory.getVerifiableApplication(callingApplicationName);

        if (callingApplicationName == null || clientApplication == null) {
            logger.w(TAG, "Unable to retrieve package name or application");
            return false;
        }

        // Only a verified sender's message is queued through the superclass. Returning false tells
        // Handler callers that the message was not queued.
        if (signatureVerifier.verify(clientApplication)) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }

        logger.w(TAG, "Signature verification failed");
        // This sends DISCONNECT only when a connection is stored for this application, and then
        // removes that connection.
        connectionManager.disconnect(clientApplication);
        return false;
    }
}
