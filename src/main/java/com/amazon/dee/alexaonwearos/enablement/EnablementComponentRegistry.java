package com.amazon.dee.alexaonwearos.enablement;

import android.content.Context;
import android.content.pm.PackageManager;

import com.amazon.alexa.enablement.common.api.Logger;
import com.amazon.alexa.enablement.common.security.SignatureVerifier;
import com.amazon.dee.alexaonwearos.connectivity.XAppRunner;
import com.amazon.dee.alexaonwearos.enablement.fitness.EnablementMessageRouter;
import com.amazon.dee.alexaonwearos.enablement.fitness.FitnessDirectiveHandler;
import com.amazon.dee.alexaonwearos.enablement.fitness.FitnessEventHandler;
import com.amazon.dee.alexaonwearos.enablement.fitness.FitnessNativeMessageObserver;
import com.amazon.dee.alexaonwearos.enablement.fitness.FitnessRemoteMessageObserver;
import com.amazon.dee.alexaonwearos.logging.WrappedJNILogger;
import com.amazon.dee.alexaonwearos.messages.MessageBus;
import com.amazon.dee.alexaonwearos.messages.NativeMessageSender;
import com.amazon.dee.alexaonwearos.messages.NativeServiceMessageRouter;
import com.amazon.dee.alexaonwearos.remote.ComponentResolver;
import com.amazon.dee.alexaonwearos.remote.RemoteConnectionManager;
import com.amazon.dee.alexaonwearos.remote.RemoteMessageReceiver;
import com.amazon.dee.alexaonwearos.remote.RemoteMessageSender;

import java.util.concurrent.Executors;

import lombok.NonNull;

/**
 * Provides access to the Enablement Components for the service.
 */
public final class EnablementComponentRegistry {
    /**
     * Each field is built on first access by its getter and then kept for the life of the process.
     * init must supply the context before any getter that reaches getContext().
     */
    private static FitnessRemoteMessageObserver fitnessRemoteMessageObserver;
    private static RemoteMessageReceiver remoteMessageReceiver;
    private static EnablementMessageRouter enablementMessageRouter;
    private static FitnessNativeMessageObserver fitnessNativeMessageObserver;
    private static NativeMessageSender nativeMessageSender;
    private static NativeServiceMessageRouter nativeServiceMessageRouter;
    private static FitnessDirectiveHandler fitnessDirectiveHandler;
    private static FitnessEventHandler fitnessEventHandler;
    private static RemoteMessageSender remoteMessageSender;
    private static RemoteConnectionManager remoteConnectionManager;
    private static SignatureVerifier signatureVerifier;
    private static PackageManager packageManager;
    private static RequestMessageObserver requestMessageObserver;
    private static AlexaStateChangeObserver alexaStateChangeObserver;
    private static AlexaStateChangeHandler alexaStateChangeHandler;
    private static AlexaSpeechInterruptObserver alexaSpeechInterruptObserver;
    private static Context context;
    private static Logger logger;

    // Empty private constructor
    private EnablementComponentRegistry() {
    }

    /**
     * Provides access to the FitnessRemoteMessageObserver.
     *
     * @return Value of the instance.
     */

    @NonNull
    public static FitnessRemoteMessageObserver getFitnessRemoteMessageObserver() {
        if (fitnessRemoteMessageObserver == null) {
            // Construction cascades through getFitnessEventHandler, getNativeMessageSender and
            // getLogger. None of the getters call back into one another in a cycle, so first-time
            // construction always terminates.
            fitnessRemoteMessageObserver = new FitnessRemoteMessageObserver(getLogger(), getFitnessEventHandler());
        }

        return fitnessRemoteMessageObserver;

    }

    /**
     * Provides access to the RemoteMessageReceiver.
     *
     * @return Value of the instance.
     */
    @NonNull
    public static RemoteMessageReceiver getRemoteMessageReceiver() {
        if (remoteMessageReceiver == null) {
            // The receiver gets its own single-thread executor, created once together with the
            // receiver.
            remoteMessageReceiver = new RemoteMessageReceiver(
                    getRemoteConnectionManager(), getEnablementMessageRouter(), Executors.newSingleThreadExecutor(),
                    getSignatureVerifier(), getPackageManager(), getRequestMessageObserver(), getLogger());
        }

        return remoteMessageReceiver;
    }

    /**
     * Provides access to the EnablementMessageRouter.
     *
     * @return Value of the instance.
     */
    @NonNull
    public static EnablementMessageRouter getEnablementMessageRouter() {
        if (enablementMessageRouter == null) {
            enablementMessageRouter = new EnablementMessageRouter(getLogger());
        }

        return enablementMessageRouter;
    }

    /**
     * Provides access to the FitnessNativeMessageObserver.
     *
     * @return Value of the instance.
     */
    @NonNull
    public static FitnessNativeMessageObserver getFitnessNativeMessageObserver() {
        if (fitnessNativeMessageObserver == null) {
            fitnessNativeMessageObserver = new FitnessNativeMessageObserver(getLogger(), getNativeMessageSender(),
                    getFitnessDirectiveHandler());
        }

        return fitnessNativeMessageObserver;
    }

    /**
     * Provides access to the NativeMessageSender.
     *
     * @return Value of the instance.
     */
    @NonNull
    public static NativeMessageSender getNativeMessageSender() {
        if (nativeMessageSender == null) {
            nativeMessageSender = new NativeMessageSender(getLogger(), MessageBus.getInstance());
        }

        return nativeMessageSender;
    }

    /**
     * Provides access to the NativeServiceMessageRouter.
     *
     * @return Value of the instance.
     */
    @NonNull
    public static NativeServiceMessageRouter getNativeServiceMessageRouter() {
        if (nativeServiceMessageRouter == null) {
            nativeServiceMessageRouter = new NativeServiceMessageRouter(getLogger());
        }

        return nativeServiceMessageRouter;
    }

    /**
     * Provides access to the FitnessDirectiveHandler.
     *
     * @return Value of the instance.
     */
    @NonNull
    public static FitnessDirectiveHandler getFitnessDirectiveHandler() {
        if (fitnessDirectiveHandler == null) {
            // XAppRunner comes from its own singleton, so this handler and the Alexa state and
            // interrupt components share one instance.
            fitnessDirectiveHandler = new FitnessDirectiveHandler(getLogger(), getRemoteMessageSender(), getContext(),
                    getComponentResolver(), getNativeMessageSender(), XAppRunner.getInstance());
        }

        return fitnessDirectiveHandler;
    }

    /**
     * Provides access to the FitnessEventHandler.
     *
     * @return Value of the instance.
     */
    @NonNull
    public static FitnessEventHandler getFitnessEventHandler() {
        if (fitnessEventHandler == null) {
            fitnessEventHandler = new FitnessEventHandler(getLogger(), getNativeMessageSender());
        }

        return fitnessEventHandler;
    }

    /**
     * Provides access to the RemoteMessageSender.
     *
     * @return Value of the instance.
     */
    @NonNull
    public static RemoteMessageSender getRemoteMessageSender() {
        if (remoteMessageSender == null) {
            // The sender and every other consumer of getRemoteConnectionManager share a single
            // connection manager, so connection state seen by the sender matches what
            // AlexaStateChangeHandler checks.
            remoteMessageSender = new RemoteMessageSender(getLogger(), getRemoteConnectionManager());
        }
        return remoteMessageSender;
    }

    /**
     * Creates a new ComponentResolver.
     *
     * @return A new instance.
     */
    @NonNull
    public static ComponentResolver getComponentResolver() {
        // Unlike the other getters, this one is not cached. Every call returns a new resolver, so
        // each component owns a separate instance.
        return new ComponentResolver(getLogger());
    }

    /**
     * Provides access to the RemoteConnectionManager.
     *
     * @return Value of the instance.
     */
    @NonNull
    public static RemoteConnectionManager getRemoteConnectionManager() {
        if (remoteConnectionManager == null) {
            // This getter needs the context, both directly and through getSignatureVerifier, so it
            // must not run before init.
            remoteConnectionManager = new RemoteConnectionManager(getLogger(), getSignatureVerifier(),
                    getContext(), getComponentResolver(), getNativeMessageSender());
        }
        return remoteConnectionManager;
    }

    /**
     * Provides access to the SignatureVerifier.
     *
     * @return Value of the instance.
     */
    @NonNull
    public static SignatureVerifier getSignatureVerifier() {
        if (signatureVerifier == null) {
            signatureVerifier = new SignatureVerifier(getContext(), getLogger());
        }
        return signatureVerifier;
    }

    /**
     * Provides access to the PackageManager.
     *
     * @return Value of the instance.
     */
    @NonNull
    public static PackageManager getPackageManager() {
        if (packageManager == null) {
            // Taken from the context passed to init and cached. A later init does not replace it.
            packageManager = getContext().getPackageManager();
        }
        return packageManager;
    }

    /**
     * Returns an instance of {@link RequestMessageObserver}, which observes request messages.
     *
     * @return The {@link RequestMessageObserver} instance.
     */
    @NonNull
    public static RequestMessageObserver getRequestMessageObserver() {
        if (requestMessageObserver == null) {
            requestMessageObserver = new RequestMessageObserver(getLogger(),
                    getRemoteMessageSender(), getContext(), getComponentResolver());
        }
        return requestMessageObserver;
    }

    /**
     * Returns an instance of {@link AlexaStateChangeObserver}.
     *
     * @return AlexaStateChangeObserver
     */
    @NonNull
    public static AlexaStateChangeObserver getAlexaStateChangeObserver() {
        if (alexaStateChangeObserver == null) {
            alexaStateChangeObserver = new AlexaStateChangeObserver(
                    getAlexaStateChangeHandler());
        }
        return alexaStateChangeObserver;
    }

    /**
     * Returns an instance of {@link AlexaStateChangeHandler}.
     *
     * @return AlexaStateChangeHandler
     */
    @NonNull
    public static AlexaStateChangeHandler getAlexaStateChangeHandler() {
        if (alexaStateChangeHandler == null) {
            // Shares the sender and connection manager singletons, but gets a resolver of its own.
            alexaStateChangeHandler = new AlexaStateChangeHandler(
                    getRemoteMessageSender(), getRemoteConnectionManager(), getComponentResolver(), getContext(), XAppRunner.getInstance());
        }
        return alexaStateChangeHandler;
    }

    @NonNull
    public static AlexaSpeechInterruptObserver getAlexaSpeechInterruptObserver() {
        if (null == alexaSpeechInterruptObserver) {
            alexaSpeechInterruptObserver = new AlexaSpeechInterruptObserver(XAppRunner.getInstance());
        }
        return alexaSpeechInterruptObserver;
    }

    /**
     * Updates the private {@link Context} instance field.
     *
     * @param context the {@link Context}
     */
    public static void init(final Context context) {
        // Only stores the context. Components already built keep the context they were created
        // with; nothing is rebuilt.
        EnablementComponentRegistry.context = context;
    }

    @NonNull
    private static Context getContext() {
        return EnablementComponentRegistry.context;
    }

    /**
     * Returns the shared {@link Logger}, creating it on first use.
     *
     * @return the {@link Logger}
     */
    @NonNull
    static Logger getLogger() {
        if (logger == null) {
            // Does not depend on the context, so logging works before init.
            logger = new WrappedJNILogger();
        }
        return logger;
    }
}
