/*
 * Carries out app-launch requests arriving through the native bridge on Android: it opens the
 * calling screen for a dial request and restarts the app. Both callbacks use the context stored by
 * setContext, so that context must be set on the shared instance before either one runs. Failures
 * are logged and reported as false, and dial attempts are also recorded as a calling metric.
 */
package com.amazon.dee.alexaonwearos.dalandroidimplementation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.amazon.dee.alexaonwearos.CallingActivity;
import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.constants.MetricsConstants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.utils.MetricsHelper;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractAppLaunch;

public class AppLaunchDAL extends AbstractAppLaunch {
    private static final String TAG = AppLaunchDAL.class.getSimpleName();
    private static AppLaunchDAL instance;

    private Context context;

    /**
     * Sets the context of AppLaunchDAL.
     *
     * @param context receives the application context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Handles singleton instance of AppLaunchDAL.
     *
     * @return the instance of AppLaunchDAL
     */
    public static AppLaunchDAL getInstance() {
        if(instance == null) {
            instance = new AppLaunchDAL();
        }
        return instance;
    }

    /**
     * Only an app name equal to DIALER, ignoring case, opens CallingActivity with the phone number
     * as an extra. Any other name launches nothing and still returns true. A null name throws
     * inside the try and ends as false with an UNEXPECTED_EXCEPTION metric.
     */
    @Override
    protected boolean onLaunchTarget(String appName, String phoneNumber) {
        Log.debug(TAG, "Launching app " + appName);
        try {
            if (appName.equalsIgnoreCase("DIALER")) {
                Intent intent = new Intent(context, CallingActivity.class);
                // resolveActivity returns null when no activity can take the intent, so the launch
                // is refused and a failure metric is recorded instead of calling startActivity.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    intent.putExtra("phoneNumber", phoneNumber);
                    // NEW_TASK is required when an activity is started from a context that is not
                    // an Activity, such as the application context this class receives.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MetricsHelper.recordAlexaCalling(true, MetricsConstants.CommsResponse.SUCCESS);
                    context.startActivity(intent);
                } else {
                    Log.error(TAG, "Application cannot receive intent");
                    MetricsHelper.recordAlexaCalling(false, MetricsConstants.CommsResponse.INTENT_PROCESSING_FAILED);
                    return false;
                }
            }
            return true;

        } catch (Exception e) {
            Log.error(TAG, "Exception occurred while launching dialer app " + e.getMessage());
            MetricsHelper.recordAlexaCalling(false, MetricsConstants.CommsResponse.UNEXPECTED_EXCEPTION);
            return false;
        }
    }

    /**
     * makeRestartActivityTask builds an intent that starts MainActivity as the root of a fresh
     * task, and the process is then exited so the app comes back up in a new process.
     */
    @Override
    protected boolean onRestartApp() {
        try {
            Log.debug(TAG,"Restarting app");
            Intent intent = Intent.makeRestartActivityTask(
                    new ComponentName(context, MainActivity.class)
            );
            context.startActivity(intent);
            Runtime.getRuntime().exit(0);
        } catch (Exception e) {
            Log.error(TAG, "Exception occurred while restarting app: " + e.getMessage());
            return false;
        }
        return true;
    }
}
