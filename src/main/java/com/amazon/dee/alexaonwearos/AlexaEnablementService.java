/*
 * Acts as the bound entry point for enablement messaging. On creation it initializes the shared
 * EnablementComponentRegistry and binds to AlexaInteractionService with BIND_AUTO_CREATE, which
 * keeps that service running while the binding lasts. onBind subscribes the registry's fitness and
 * speech-interrupt observers to the enablement router and its state-change observer to the native
 * router. It then returns the binder of the registry's RemoteMessageReceiver messenger. The
 * connection callbacks keep a flag that onDestroy checks before unbinding.
 */
package com.amazon.dee.alexaonwearos;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.amazon.alexa.enablement.common.api.Version;
import com.amazon.dee.alexaonwearos.enablement.EnablementComponentRegistry;
import com.amazon.dee.alexaonwearos.enablement.fitness.EnablementMessageRouter;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.messages.NativeServiceMessageRouter;
import com.amazon.dee.alexaonwearos.remote.RemoteMessageReceiver;

/**
 * The AlexaEnablementService acts as the entry point for the enablement communication.
 * This class: Binds to AlexaInteractionService
 * Subscribes observers to the enablement message router and the native message router,
 * and returns the binder of the remote message receiver's messenger.
 */
public class AlexaEnablementService extends Service implements ServiceConnection {

    private final static String TAG = AlexaEnablementService.class.getSimpleName();
    /**
     * Static, so one version value is shared by every instance and read through getServiceVersion
     * without an instance.
     */
    private static Version serviceVersion = Version.of(1, 1, 0);
    /**
     * Changed only by the connection callbacks, not by the return value of bindService, so it
     * means a connection was reported, not merely requested.
     */
    private Boolean isBoundToAlexaInteractionService = false;

    @Override
    public IBinder onBind(Intent intent) {
        //Subscribe to enablement message router
        RemoteMessageReceiver remoteObserver = EnablementComponentRegistry.getRemoteMessageReceiver();
        EnablementMessageRouter enablementMessageRouter = EnablementComponentRegistry.getEnablementMessageRouter();
        NativeServiceMessageRouter nativeServiceMessageRouter = EnablementComponentRegistry.getNativeServiceMessageRouter();

        // Observers are wired here rather than in onCreate, so routing to them starts only when a
        // client binds.
        enablementMessageRouter.subscribe(EnablementComponentRegistry.getFitnessRemoteMessageObserver());
        enablementMessageRouter.subscribe(EnablementComponentRegistry.getAlexaSpeechInterruptObserver());
        nativeServiceMessageRouter.subscribe(EnablementComponentRegistry.getAlexaStateChangeObserver());

        // Clients send messages through this Messenger's binder, so whatever they send is handled
        // by the registry's shared RemoteMessageReceiver.
        return remoteObserver.getMessenger().getBinder();
    }

    public static Version getServiceVersion() {
        return serviceVersion;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
        Log.d(TAG,"Initializing EnablementComponentRegistry");
        // Must run before onBind, which takes every router and observer from the registry. The
        // service lifecycle always calls onCreate before onBind.
        EnablementComponentRegistry.init(this);

        // A fresh instance starts with the flag false, so on first creation the bind is always
        // attempted.
        if(!isBoundToAlexaInteractionService){
            Intent serviceIntent = new Intent();
            serviceIntent.setComponent(new ComponentName(this, AlexaInteractionService.class));
            Log.d(TAG,"Binding to AlexaInteractionService");
            // A false return means the system could not bind to the target. The failure is only
            // logged, and nothing retries it later.
            if(!bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)){
                Log.e(TAG,"Failed to bind to AlexaInteractionService");
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.d(TAG,"onServiceConnected() " + componentName);
        isBoundToAlexaInteractionService = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.d(TAG,"onServiceDisconnected() " + componentName);
        isBoundToAlexaInteractionService = false;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Unbinds only after a reported connection, because unbindService throws
        // IllegalArgumentException for a connection the system does not hold.
        if(isBoundToAlexaInteractionService){
            Log.d(TAG,"Unbinding from AlexaInteractionService");
            unbindService(this);
        }
    }

}
