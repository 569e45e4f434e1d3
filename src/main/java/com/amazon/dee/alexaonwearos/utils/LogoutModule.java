/*
 * Logs the user out of the app by sending a native log-out request, binding the interaction
 * service, wiping the cached preferences, deleting the notification channel and relaunching
 * MainActivity, in that order. A lazily created shared instance keeps the application context, but
 * logoutFromApp acts only on the context passed to it.
 */
package com.amazon.dee.alexaonwearos.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.amazon.dee.alexaonwearos.AlexaInteractionService;
import com.amazon.dee.alexaonwearos.AlexaOnWearOSApplication;
import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;

/**
 * Utility class which handles logging out of the application.
 */

public class LogoutModule {

    private static final String TAG = LogoutModule.class.getSimpleName();
    private static LogoutModule logoutModuleInstance;

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The first call creates the instance and stores the application context. Later calls return
     * that same object.
     */
    public static LogoutModule getInstance() {
        if (logoutModuleInstance == null) {
            logoutModuleInstance = new LogoutModule();
            logoutModuleInstance.setContext(AlexaOnWearOSApplication.getContext());
        }

        return logoutModuleInstance;
    }

    /**
     * The log-out request goes out before the service bind, so it is sent whether or not the bind
     * succeeds. BIND_AUTO_CREATE starts the service if it is not already running, and the given
     * connection receives its callbacks.
     */
    public void logoutFromApp(Context context, ServiceConnection serviceConnection) {
        sendLogOutMessage();

        // Bind the interaction service.
        Intent intent = new Intent(context, AlexaInteractionService.class);
        Log.debug(TAG, "AlexaInteractionService bind initiated");
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        Log.debug(TAG, "Clearing data and restarting MainActivity");
        // apply() writes to disk asynchronously, so the restart below does not wait for the clear
        // to finish.
        context.getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();

        // Make sure notification channel for TAR notifications is deleted.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.deleteNotificationChannel("AMAZON_ALEXA_TAR");

        // back to MainActivity.
        Intent mainActivity = new Intent(context, MainActivity.class);
        // This flag lets startActivity work from a non-Activity context such as a service or the
        // application; without it the call throws.
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainActivity);
    }

    /**
     * Sends a log out request to the native service.
     */
    public static void sendLogOutMessage() {
        Log.debug(TAG, "Sending log out request");
        ComponentRouter.getInstance().sendRequestToNativeServiceWithName("LogOut");
    }

    public static void sendDeregisterMessage() {
        Log.debug(TAG, "Sending deregister request");
        ComponentRouter.getInstance().sendRequestToNativeServiceWithName("DeregisterDevice");
    }
}
