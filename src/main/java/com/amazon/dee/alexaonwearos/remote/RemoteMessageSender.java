/*
 * Delivers Android Message objects to other installed applications, using one background queue per
 * application, and reports each delivery's outcome through a CompletableFuture. send hands the
 * work to that application's single-thread executor. The executor checks that the package is
 * installed, asks RemoteConnectionManager for a connection, waits for it with a time limit, checks
 * that it is alive and then sends the message. A failure at any of these steps completes the
 * future exceptionally instead of throwing to the caller. The executors map is the only shared
 * state, and ConcurrentHashMap lets callers on any thread use it.
 */
package com.amazon.dee.alexaonwearos.remote;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Message;
import android.os.RemoteException;

import com.amazon.alexa.enablement.common.api.Logger;
import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.amazon.alexa.enablement.common.util.PackageUtil;
import com.amazon.dee.alexaonwearos.remote.exceptions.ProviderNotFoundException;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.NonNull;

/**
 * Sends messages to apps
 */
public class RemoteMessageSender {
    private static final String TAG = RemoteMessageSender.class.getSimpleName();
    /**
     * Holds one executor per application, keyed by the application object's equals and hashCode.
     * Each executor is single-threaded, so messages to one application go out in the order send
     * was called, while different applications proceed in parallel.
     */
    private final Map<IRemoteApplication, Executor> executors = new ConcurrentHashMap<>();
    private final @NonNull Logger logger;
    private final @NonNull RemoteConnectionManager connectionManager;

    /**
     * Create a new RemoteMessageSender object.
     */
    public RemoteMessageSender(final @NonNull Logger logger,
                               final @NonNull RemoteConnectionManager connectionManager) {
        // Lombok's @NonNull on these parameters inserts null checks, so passing null throws
        // NullPointerException before either field is set.
        this.logger = logger;
        this.connectionManager = connectionManager;
    }

    /**
     * Attempts to send a message to a given application.
     *
     * @param application The application to send the message to
     * @param message     The message to send
     */
    public CompletableFuture<Void> send(final Context context,
                                        final IRemoteApplication application, final Message message) {
        this.logger.d(RemoteMessageSender.TAG, String.format("Sending a message to %s", application.getName()));
        // Returned before any work runs; the caller learns the outcome only when the worker
        // completes it, with null on success.
        final CompletableFuture<Void> future = new CompletableFuture<>();
        this.getExecutorFor(application).execute(() -> {
            this.logger.d(RemoteMessageSender.TAG, String.format("Checking if package is installed for %s", application.getName()));
            // A missing package fails fast with NameNotFoundException, before any connection
            // attempt is made.
            if (!PackageUtil.isPackageInstalled(application.getPackageName(), context.getPackageManager())) {
                this.logger.e(RemoteMessageSender.TAG, String.format("%s is not installed. Cannot send message", application.getName()));
                future.completeExceptionally(new PackageManager.NameNotFoundException(application.getPackageName()));
            } else {
                this.logger.d(RemoteMessageSender.TAG, String.format("Package is installed for %s. Attempting getting a connection.", application.getName()));
                try {
                    // Blocks the worker thread, not the caller, for up to
                    // CONNECTION_REQUEST_TIME_OUT_SECONDS; while it waits, later messages for the
                    // same application queue behind it.
                    final RemoteConnection connection = this.connectionManager.connect(application)
                            .get(RemoteConstants.CONNECTION_REQUEST_TIME_OUT_SECONDS, TimeUnit.SECONDS);
                    if (connection.isAlive()) {
                        connection.sendMessage(message);
                        future.complete(null);
                    } else {
                        this.logger.e(RemoteMessageSender.TAG, String.format("Connection to application %s is DEAD on arrival", application.getName()));
                        // Asks the manager to drop the dead connection for this application before
                        // reporting failure.
                        this.connectionManager.disconnect(application);
                        future.completeExceptionally(new RemoteException(String.format("Connection to application %s is DEAD on arrival", application.getName())));
                    }
                } catch (final ExecutionException e) {
                    // Reached when the connect future itself failed; the returned future is
                    // completed with the wrapping ExecutionException, not its cause.
                    this.logger.e(RemoteMessageSender.TAG, "Connection future was completed with an exception", e);
                    future.completeExceptionally(e);
                } catch (final InterruptedException e) {
                    this.logger.e(RemoteMessageSender.TAG, "The thread for getting ConnectionFuture was interrupted", e);
                    future.completeExceptionally(e);
                } catch (final TimeoutException e) {
                    this.logger.e(RemoteMessageSender.TAG, String.format("Connection request with %s timed out", application.getName()), e);
                    this.logger.d(RemoteMessageSender.TAG, "Try increasing the connection request time out duration");
                    future.completeExceptionally(e);
                } catch (final RemoteException e) {
                    this.logger.e(RemoteMessageSender.TAG, String.format("Error sending message to %s ", application.getName()));
                    future.completeExceptionally(e);
                } catch (final ProviderNotFoundException e) {
                    this.logger.e(RemoteMessageSender.TAG, String.format("Provider not found: %s ", application.getName()));
                    future.completeExceptionally(e);
                }
            }
        });
        return future;
    }

    /**
     * computeIfAbsent on a ConcurrentHashMap is atomic per key, so two first sends racing for one
     * application still share a single executor; its thread is named after the application.
     */
    private Executor getExecutorFor(final IRemoteApplication application) {
        return this.executors.computeIfAbsent(application, key -> Executors.newSingleThreadExecutor(
                runnable -> new Thread(null, runnable, "RemoteMessageSenderThread-" + application.getName())));
    }
}
