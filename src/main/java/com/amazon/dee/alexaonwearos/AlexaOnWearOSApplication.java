/*
 * Application subclass whose onCreate stores the application context in a static field, so code
 * without a context can call getContext(); that returns null until onCreate has run.
 */
package com.amazon.dee.alexaonwearos;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. It keeps the application context for the classes that have no context
 * of their own; it is set before any activity, service or receiver runs.
 */
public class AlexaOnWearOSApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
