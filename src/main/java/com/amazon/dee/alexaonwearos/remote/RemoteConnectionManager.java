/*
 * Runs the handshake for connections to external applications and keeps a registry of them.
 * connect checks the provider's declared library version and its signature, starts a provider with
 * a boot intent, and parks a future keyed by the application. The provider answers with a SYN,
 * which reaches onNext; onNext replies ACK, and register stores the connection and completes the
 * parked future. activeConnections and awaitingConnectionRequests are touched by the caller of
 * connect, by the executor running onNext and by binder death callbacks, which run on binder
 * threads, so both are ConcurrentHashMaps. disconnect sends DISCONNECT and drops the stored entry
 * even when the send fails.
 */
package com.amazon.dee.alexaonwearos.remote;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.VisibleForTesting;

import com.amazon.alexa.enablement.common.api.Logger;
import com.amazon.alexa.enablement.common.api.MessageObserver;
import com.amazon.alexa.enablement.common.api.Version;
import com.amazon.alexa.enablement.common.api.application.ApplicationFactory;
import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.amazon.alexa.enablement.common.api.application.IVerifiableApplication;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessStateError;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessStateErrorPayload;
import com.amazon.alexa.enablement.common.message.ConnectionMessage;
import com.amazon.alexa.enablement.common.message.ConnectionMessageType;
import com.amazon.alexa.enablement.common.security.SignatureVerifier;
import com.amazon.alexa.enablement.common.security.VerificationException;
import com.amazon.alexa.enablement.common.util.JsonUtil;
import com.amazon.dee.alexaonwearos.AlexaEnablementService;
import com.amazon.dee.alexaonwearos.enablement.EnablementComponentRegistry;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.messages.NativeMessageSender;
import com.amazon.dee.alexaonwearos.pojos.NativeServiceMessage;
import com.amazon.dee.alexaonwearos.remote.exceptions.ProviderNotFoundException;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import lombok.NonNull;

/**
 * Responsible for protecting the messaging channel with external applications. Allows enablement
 * service to form protected connections with other companion app applications that implement the
 * WearOS Alexa Enablement Library.
 */
public class RemoteConnectionManager implements MessageObserver<ConnectionMessage> {
    private static final String TAG = RemoteConnectionManager.class.getSimpleName();

    /**
     * Holds one live connection per remote application. register adds entries; disconnect and the
     * binder death callback remove them.
     */
    private final Map<IRemoteApplication, RemoteConnection> activeConnections = new ConcurrentHashMap<>();
    private final Logger logger;
    private final SignatureVerifier signatureVerifier;
    private final Context context;
    private final ComponentResolver componentResolver;
    private final NativeMessageSender nativeMessageSender;

    /**
     * Holds the futures handed out by connect that wait for the matching SYN; register completes
     * and removes the entry for its client. A second connect for the same application overwrites
     * the earlier future, and this class then never completes that earlier one.
     */
    private final Map<IRemoteApplication, CompletableFuture<RemoteConnection>>
            awaitingConnectionRequests = new ConcurrentHashMap<>();
    /**
     * Only SYN and DISCONNECT pass getMessageFilter. A DISCONNECT that passes still reaches
     * onNext, where it is only logged.
     */
    private final Set<ConnectionMessageType> filterMessages =
            new HashSet<ConnectionMessageType>() {
                {
                    add(ConnectionMessageType.SYN);
                    add(ConnectionMessageType.DISCONNECT);
                }
            };

    public RemoteConnectionManager(
            @NonNull Logger logger,
            @NonNull SignatureVerifier signatureVerifier,
            @NonNull Context context,
            @NonNull ComponentResolver componentResolver,
            @NonNull NativeMessageSender nativeMessageSender) {
        this.logger = logger;
        this.signatureVerifier = signatureVerifier;
        this.context = context;
        this.componentResolver = componentResolver;
        this.nativeMessageSender = nativeMessageSender;
    }

    /**
     * Initiates a connection to a remote {@link IRemoteApplication} application
     *
     * @param remoteApplication Remote {@link IRemoteApplication} application
     * @return {@link RemoteConnection} that can be used to communicate with the remote application
     */
    public CompletableFuture<RemoteConnection> connect(IRemoteApplication remoteApplication)
            throws ProviderNotFoundException {
        RemoteConnection activeConnection;
        // One future carries every failure path here. On success, register completes it later when
        // the provider's SYN arrives.
        CompletableFuture<RemoteConnection> connectionFuture = new CompletableFuture<>();
        try {
            // The version check runs before any stored connection is reused, so an outdated
            // service fails even when a live connection exists. A provider package that is not
            // installed surfaces as NameNotFoundException inside the future. Missing metadata
            // instead throws ProviderNotFoundException directly out of connect.
            if (isAlexaUpdateRequired(remoteApplication)) {
                // A VerificationException is used here, so callers see the same exception type as
                // for a signature mismatch.
                connectionFuture.completeExceptionally(new VerificationException("Alexa app update is required."));
                return connectionFuture;
            }
        } catch (PackageManager.NameNotFoundException nameFailedException) {
            connectionFuture.completeExceptionally(nameFailedException);
            return connectionFuture;
        }

        // A stored connection is reused only while its binder is alive. A dead stored entry falls
        // through to a fresh handshake and is later overwritten by register.
        if ((activeConnection = activeConnections.get(remoteApplication)) != null
                && activeConnection.isAlive()) {
            logger.debug(
                    TAG,
                    String.format(
                            "Existing connection for %s is ALIVE."
                                    + " Returning the existing connection",
                            remoteApplication.getName()));

            return CompletableFuture.completedFuture(activeConnection);
        }

        logger.info(TAG, String.format("Attempting to connect to %s", remoteApplication.getName()));

        // The signature is checked on the verifiable form of the same package before anything is
        // started.
        IVerifiableApplication clientApplication =
                ApplicationFactory.getVerifiableApplication(remoteApplication.getPackageName());

        if (!signatureVerifier.verify(clientApplication)) {
            logger.w(TAG, "Signature verification failed");
            connectionFuture.completeExceptionally(new VerificationException("Application signature did not match expected"));
            return connectionFuture;
        }

        // This can throw ProviderNotFoundException before the future is stored. On that path
        // nothing is parked, and the caller gets the exception instead of a future.
        bootRemoteApplication(context);

        // The future is parked after booting and stays pending until register sees a SYN from this
        // application; no timeout is applied here.
        awaitingConnectionRequests.put(remoteApplication, connectionFuture);

        return connectionFuture;
    }

    /**
     * The component is chosen from the boot intent alone, not from the application passed to
     * connect. ComponentResolver picks the first package in its priority list that exposes an
     * activity or an exported, enabled service for this action.
     */
    private void bootRemoteApplication(Context context) throws ProviderNotFoundException {
        Intent bootIntent = new Intent("com.amazon.alexa.enablement.fitness.intent.action.BOOT");
        ComponentResolver.ComponentExecutor bestExecutor =
                componentResolver.getComponentExecutor(context, bootIntent);

        if (bestExecutor == null) {
            logger.warn(TAG, "No interested remote services or activities found");
            // This propagates out of connect itself rather than through the returned future.
            throw new ProviderNotFoundException("Provider not found.");
        }

        bestExecutor.execute(context);
    }

    /**
     * Disconnects a connection to a remote client if there is an active connection.
     *
     * @param remoteApplication Remote client of the connection.
     */
    public void disconnect(IRemoteApplication remoteApplication) {
        logger.debug(TAG, String.format("Disconnecting client %s ...", remoteApplication.getName()));
        // Nothing is sent when no connection is stored. A pending future for the same application
        // in awaitingConnectionRequests is left untouched.
        RemoteConnection remoteConnection = activeConnections.get(remoteApplication);

        if (remoteConnection == null) {
            logger.warn(
                    TAG,
                    String.format(
                            "connection for %s is null. Nothing to disconnect.",
                            remoteApplication.getName()));
            return;
        }

        try {
            // DISCONNECT goes out over the client's stored Messenger; a failed send is only
            // logged.
            remoteConnection.sendMessage(
                    createConnectionMessage(remoteApplication, ConnectionMessageType.DISCONNECT));
        } catch (RemoteException e) {
            logger.error(
                    TAG,
                    String.format(
                            "Disconnect request to %s FAILED.\n%s",
                            remoteApplication.getName(), e.getMessage()));
        } finally {
            // The removal sits in finally so the entry is dropped even when the remote side is
            // unreachable and the send threw.
            activeConnections.remove(remoteApplication);
            logger.debug(
                    TAG,
                    String.format(
                            "Removed connection for %s from activeConnectionRegistry",
                            remoteApplication.getName()));
        }
    }

    /**
     * Register a new connection after its SYN has been acknowledged.
     *
     * @param remoteConnection Connection to register.
     * @return true if the connection was registered, false if its binder had already died
     */
    public boolean register(RemoteConnection remoteConnection) {
        // Replacing is allowed. The later put overwrites the old entry, and the old connection's
        // death callback leaves the newer entry in place because it compares by identity.
        if (activeConnections.containsKey(remoteConnection.getClient())) {
            logger.warn(
                    TAG,
                    "Already have an active connection for client, replacing with new connection");
        }

        try {
            // linkToDeath throws RemoteException when the binder is already dead. In that case
            // nothing is stored and the waiting future from connect stays pending.
            remoteConnection
                    .getReplyTo()
                    .getBinder()
                    .linkToDeath(
                            () -> {
                                // Returning null removes the client's entry, only while it still
                                // holds this connection and not a newer one.
                                activeConnections.computeIfPresent(
                                        remoteConnection.getClient(), (remoteApplication, storedConnection) ->
                                                storedConnection == remoteConnection ? null : storedConnection);

                                logger.debug(
                                        TAG,
                                        String.format("Binder has DIED. Removing connection for"
                                                + " %s from activeConnectionRegistry", remoteConnection.getClient().getName()));
                            },
                            0);
        } catch (RemoteException e) {
            logger.error(
                    TAG,
                    String.format(
                            "The connection for %s died before registration could occur \n",
                            remoteConnection.getClient().getName()) + e.getMessage());
            return false;
        }

        // The connection is stored only after the death link is in place, so a binder that dies
        // afterwards gets its entry removed by the callback.
        activeConnections.put(remoteConnection.getClient(), remoteConnection);

        // Completes the future parked by connect for this client, and returning null removes it. A
        // SYN that no connect call asked for still registers the connection, with no future to
        // complete.
        awaitingConnectionRequests.computeIfPresent(
                remoteConnection.getClient(),
                (remoteApplication, connectionCompletableFuture) -> {
                    connectionCompletableFuture.complete(remoteConnection);
                    return null;
                });

        return true;
    }

    @Override
    public void onComplete() {
        logger.debug(TAG, "onComplete");
    }

    @Override
    public Predicate<ConnectionMessage> getMessageFilter() {
        // The predicate looks only at the message type. The receiver runs it on the main looper
        // before handing the message to the executor.
        return connectionMessage -> filterMessages.contains(connectionMessage.getApi());
    }

    @Override
    public void onNext(ConnectionMessage message) {
        logger.d(TAG, String.format("Received ConnectionMessage of type %s", message.getApi()));

        // Only SYN is acted on; any other type that reaches here is just logged.
        if (message.getApi().equals(ConnectionMessageType.SYN)) {
            logger.d(TAG, "Handling SYN");

            IRemoteApplication source = message.getSource();
            // The reply Messenger comes from the incoming message, so all later traffic to this
            // client uses the channel the client itself supplied.
            RemoteConnection remoteConnection = createRemoteConnection(source, message.getReplyTo());

            try {
                // ACK is sent before registering, so the client is recorded as connected only if
                // the ACK could be delivered.
                remoteConnection.sendMessage(
                        createConnectionMessage(source, ConnectionMessageType.ACK));
            } catch (RemoteException e) {
                // disconnect acts only on an entry that is already stored. For a new client it
                // just logs; an older stored connection for the same client is dropped.
                disconnect(source);
                return;
            }

            final boolean registered = register(remoteConnection);
            // When registration fails, any future waiting in connect stays pending.
            if (!registered) {
                logger.error(TAG, "Failed to register remote connection");
            }
        }
    }

    /**
     * Package-visible factory so tests can substitute the connection object.
     */
    @VisibleForTesting
    RemoteConnection createRemoteConnection(
            IRemoteApplication source, Messenger replyTo) {
        return new RemoteConnection(source, replyTo);
    }

    /**
     * Each control message identifies this service by its own uid and package and carries the
     * receiver's Messenger so the client can reply. The message version is fixed at 1.0.0.
     */
    private Message createConnectionMessage(IRemoteApplication client, ConnectionMessageType type) {
        return ConnectionMessage.builder()
                .withSendingUid(context.getApplicationInfo().uid)
                .withReplyTo(EnablementComponentRegistry.getRemoteMessageReceiver().getMessenger())
                .withApi(type)
                .withMessageVersion(new Version(1, 0, 0))
                .withSource(ApplicationFactory.getRemoteApplication(context.getApplicationInfo().packageName))
                .withDestination(client)
                .build()
                .toMessage();
    }

    /**
     * This is a presence check only. Unlike connect, it does not test whether the stored binder is
     * alive.
     */
    public boolean isConnected(IRemoteApplication remoteApplication) {
        return activeConnections.containsKey(remoteApplication);
    }

    /**
     * Returns true when this service's version is lower than the enablement library version the
     * provider declares in its manifest metadata, and in that case also pushes an update-required
     * fitness error through NativeMessageSender. Example: service 1.2.0 with provider library
     * 1.3.0 gives true, while equal versions give false.
     */
    private boolean isAlexaUpdateRequired(IRemoteApplication remoteApplication)
            throws PackageManager.NameNotFoundException, ProviderNotFoundException {
        Log.d(TAG, "isAlexaUpdateRequired(): " + remoteApplication.getPackageName());

        // getApplicationInfo throws NameNotFoundException when the package is not installed;
        // connect turns that into an exceptionally completed future.
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(remoteApplication.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // metaData is null when the provider's manifest declares no meta-data entries at all.
        if (metaData == null) {
            throw new ProviderNotFoundException(String.format("No metadata found for provider: %s",
                    remoteApplication.getName()));
        }

        String libraryVersionStr = metaData.getString("com.amazon.alexa.enablement.library.version");
        if (libraryVersionStr == null) {
            throw new ProviderNotFoundException(String.format("Library version could not be located in AndroidManifest.xml for provider: %s",
                    remoteApplication.getName()));
        }

        Version providerEnablementLibVersion = Version.fromString(libraryVersionStr);
        Version serviceVersion = AlexaEnablementService.getServiceVersion();
        String description = String.format("EnablementService Version : [%s] | EnablementLibrary Version: [%s]",
                serviceVersion, providerEnablementLibVersion);
        logger.debug(TAG, description);

        // Only a strictly lower service version blocks the connection; a service newer than the
        // library is accepted.
        boolean serviceVersionIsOlder = serviceVersion.isLessThan(providerEnablementLibVersion);
        if (serviceVersionIsOlder) {
            NativeServiceMessage alexaAppUpdateRequiredMessage = getAlexaAppUpdateRequiredMessage(remoteApplication, description);
            nativeMessageSender.send(alexaAppUpdateRequiredMessage);
            return true;
        }

        return false;
    }

    /**
     * Builds a "FitnessEvent" native message with a fresh random id and the current
     * epoch-millisecond timestamp. Its payload is the error payload turned into a JSON object by
     * the shared Gson instance.
     */
    private NativeServiceMessage getAlexaAppUpdateRequiredMessage(IRemoteApplication provider, String description) {
        NativeServiceMessage nativeMessage = new NativeServiceMessage();
        nativeMessage.setName("FitnessEvent");
        nativeMessage.setId(UUID.randomUUID().toString());
        nativeMessage.setTimestamp(ZonedDateTime.now().toInstant().toEpochMilli());

        FitnessStateErrorPayload fitnessStateErrorPayload =
                FitnessStateErrorPayload.builder()
                        .withProvider(provider)
                        .withErrorMessageType(FitnessStateError.Started.ALEXA_APP_UPDATE_REQUIRED)
                        .withDescription(description)
                        .build();
        nativeMessage.setPayload(JsonUtil.gson().toJsonTree(fitnessStateErrorPayload).getAsJsonObject());

        return nativeMessage;
    }
}
