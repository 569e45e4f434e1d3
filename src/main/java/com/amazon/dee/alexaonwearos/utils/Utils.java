/*
 * Static helpers for the wearable app, most of which read or write one private shared-preferences
 * cache through globalContext. The cache holds haptics status, reconnection status, onboarding
 * (OOBE) step progress and the winback counters. updateOOBECache only moves the stored step
 * forward, or onto completion, and marks that progress was made. attemptWinbackNotificationTrigger
 * reads that progress to pick a winback type and decides whether a new attempt is due. It then
 * calls setWinbackNotificationTrigger, which schedules an alarm broadcast and writes back the
 * trigger time, the attempt count and the type index that the next attempt compares against.
 */
package com.amazon.dee.alexaonwearos.utils;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;

import com.amazon.dee.alexaonwearos.AlexaOnWearOSApplication;
import com.amazon.dee.alexaonwearos.alexa.AlexaState;
import com.amazon.dee.alexaonwearos.broadcasts.WinbackNotificationBroadcastReceiver;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.pojos.alertmessages.AlertMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * This class consists of generic helper methods.
 */
public final class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /** Context used to retrieve preferences for Utils class. */
    private static Context globalContext = AlexaOnWearOSApplication.getContext();

    /**
     * Process-wide holder with no synchronization; it stays null until setCurrentAlexaState is
     * first called.
     */
    private static AlexaState currentAlexaState;
    /** Private default constructor to prevent instantiation. */
    private Utils() {

    }

    /** Set the global context for the Utils class. */
    protected static void setGlobalContext(Context globalContext) {
        // Replaces the context that every later preference, notification and alarm call in this
        // class uses; being protected in a final class, only code in this package can call it.
        Utils.globalContext = globalContext;
    }

    /**
     * Converts an alertMessage into a Unix time.
     * @param incomingMessage the alert message.
     * @return unix time.
     */
    public static long deriveScheduledTime(AlertMessage incomingMessage) throws ParseException {
        // A null reason throws NullPointerException here; the reason carries either the prefix
        // "unix" followed by a number or a formatted timestamp.
        String alertReason = incomingMessage.getReason();
        // Prefix branch: "unix1700000000000" gives substring(4) "1700000000000", parsed as the
        // returned long; non-digits throw NumberFormatException, not ParseException.
        if (alertReason.startsWith("unix")) {
            //Get unix scheduled time directly from the same
            return Long.parseLong(alertReason.substring(4));
        } else {
            //Get scheduled time to unix time
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            return dateFormat.parse(alertReason).getTime();
        }
    }

    /**
     * Retrieving the value for haptics status.
     * @param context the context used to read the preferences.
     * @return whether the haptics status is turned on or off.
     */
    public static boolean isHapticsEnabled(Context context) {
        // A null context makes getSharedPreferences throw; that is caught and reported as enabled,
        // matching the default for a missing key.
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("AmazonAlexaAppCache",
                    Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("HapticStatus", true);
        } catch (NullPointerException e) {
            Log.error(TAG, "Unable to retrieve sharedPreferences with given context " + e.getMessage());
            return true;
        }
    }

    /**
     * Method to check the type of network the Wear OS is connected to.
     * @return NetworkType returns one of the types NONE, BLUETOOTH, WIFI, LTE.
     */
    public static Constants.NetworkType getNetworkType(Context context) {
        // The transports are tested in order Bluetooth, Wi-Fi, cellular, so a network with both
        // Bluetooth and Wi-Fi reports BLUETOOTH; cellular is reported as LTE whatever its
        // generation.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        Network network = connManager.getActiveNetwork();
        if (network == null) {
            return Constants.NetworkType.NONE;
        }
        NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(network);
        if (networkCapabilities != null) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                return Constants.NetworkType.BLUETOOTH;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return Constants.NetworkType.WIFI;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return Constants.NetworkType.LTE;
            }
        }
        // Reached when capabilities are null or the active network uses another transport, such as
        // ethernet.
        return Constants.NetworkType.NONE;
    }

    /**
     * Opens the given package's page on the device's application store.
     *
     * @param context the context of the application creating this invocation.
     * @param packageName the package to show in the store.
     */
    public static void launchAppStoreToApp(Context context, String packageName) {
        // The builder percent-encodes both query values; the referrer value is this fixed chain
        // behind a fixed prefix, and packageName goes into id.
        final String referrerChain = "PACKAGE_NAME&adjust_tracker=TRACKER_TOKEN&utm_source=adjust_preinstall";
        Uri uri = Uri.parse("market://details")
                .buildUpon()
                .appendQueryParameter("id", packageName)
                .appendQueryParameter("referrer", "adjust_campaign=" + referrerChain)
                .build();
        // NEW_TASK is needed because the context may not be an Activity; the resolveActivity check
        // avoids ActivityNotFoundException when no store app is installed.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Log.e(TAG, "No activity to handle intent");
        }
    }

    /**
     * Checks only fine location, so a grant of coarse location alone returns false.
     */
    public static boolean isLocationPermissionGranted(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sets flag ReconnectionStatus in the app cache to signal that a reconnection might be required.
     * If the preferences cannot be retrieved, then the cache will not be set.
     */

    public static void setFlagReconnectionMightBeRequired() {
        // Both reconnection setters write the same key, so the last call wins; apply() writes to
        // disk asynchronously, and a null globalContext is logged with nothing written.
        try {
            SharedPreferences sharedPreferencesAACache = globalContext.getSharedPreferences(
                    "AmazonAlexaAppCache",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferencesAACache.edit();
            editor.putInt("ReconnectionStatus", Constants.RECONNECTION_REQUIRED).apply();
        } catch (NullPointerException e) {
            Log.e(TAG, "Unable to retrieve sharedPreferences with given context " + e.getMessage());
        }
    }

    /**
     * Sets flag ReconnectionStatus in the app cache to signal that a reconnection is in progress.
     * If the preferences cannot be retrieved, then the cache will not be set.
     */

    public static void setFlagReconnectionInProgress() {
        try {
            SharedPreferences sharedPreferencesAACache = globalContext.getSharedPreferences(
                    "AmazonAlexaAppCache",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferencesAACache.edit();
            editor.putInt("ReconnectionStatus", Constants.RECONNECTION_IN_PROGRESS).apply();
        } catch (NullPointerException e) {
            Log.e(TAG, "Unable to retrieve sharedPreferences with given context" + e.getMessage());
        }
    }
    /**
     * Read by setWinbackNotificationTrigger to choose PendingIntent flags.
     */
    public static int getAndroidBuildVersionSDK() {
        return Build.VERSION.SDK_INT;
    }

    public static AlexaState getCurrentAlexaState() {
        return currentAlexaState;
    }

    public static void setCurrentAlexaState(AlexaState alexaState) {
        Utils.currentAlexaState = alexaState;
    }

    /**
     * With no stored step the default 0 is compared; there is no null-context catch here, unlike
     * the reconnection setters.
     */
    public static boolean oobeCompleted() {
        SharedPreferences sharedPreferencesAACache = globalContext.getSharedPreferences(
                "AmazonAlexaAppCache",
                Context.MODE_PRIVATE);
        int defaultStepIndex = 0;
        return sharedPreferencesAACache.getInt("OOBEProgress", defaultStepIndex)
                == Constants.OOBEProgress.OOBE_COMPLETED.getStepIndex();
    }

    public static void updateOOBECache(Constants.OOBEProgress oobeProgress) {

        int newStepIndex = oobeProgress.getStepIndex();
        SharedPreferences sharedPreferencesAACache = globalContext.getSharedPreferences(
                "AmazonAlexaAppCache",
                Context.MODE_PRIVATE);

        // The default -2 sits below any real step index, so the first write is always accepted.
        int currentStepIndex = sharedPreferencesAACache.getInt("OOBEProgress",
                -2);

        // Stored 3 and new 5 is written; new 3 or 2 is skipped; the completion index is written
        // whenever it differs from the stored value, even when it is lower.
        if ((newStepIndex == Constants.OOBEProgress.OOBE_COMPLETED.getStepIndex()
                && newStepIndex != currentStepIndex)
                || newStepIndex > currentStepIndex) {

            // Metrics are recorded only for accepted changes, so repeating a step is not counted
            // again.
            MetricsHelper.recordOOBEInteraction(oobeProgress);

            Log.debug(TAG, "OOBE Cache updated: " + newStepIndex);
            SharedPreferences.Editor editor = sharedPreferencesAACache.edit();
            //if newStepIndex is greater old index, proceed with update
            editor.putInt("OOBEProgress", newStepIndex);
            // Read back by attemptWinbackNotificationTrigger to pick the winback type; this method
            // only ever sets it to true.
            editor.putBoolean("winback_oobe_progress_made", true);
            editor.apply();
        } else {
            Log.debug(TAG, "OOBE Cache not updated, re-updated in the same step: " + newStepIndex);
        }
    }

    //---------------------------------------------------------------------------------------------
    // Winback Notification
    //---------------------------------------------------------------------------------------------
    public static void attemptWinbackNotificationTrigger() {

        // A permanent dismissal ends the method before any counter is read or changed.
        SharedPreferences sharedPreferencesAACache = globalContext.getSharedPreferences(
                "AmazonAlexaAppCache",
                Context.MODE_PRIVATE);
        if (sharedPreferencesAACache.getBoolean(
                "winback_dismiss_permanently", false)) {
            Log.debug(TAG, "Winback attempt skipped");
            return;
        }

        // With no stored progress, the intro screen step is assumed; with no stored flag, progress
        // is assumed made.
        int oobeProgress = sharedPreferencesAACache.getInt(
                "OOBEProgress",
                Constants.OOBEProgress.OOBE_INTRO_SCREEN.getStepIndex()
        );

        boolean oobeProgressMade = sharedPreferencesAACache.getBoolean(
                "winback_oobe_progress_made", true
        );

        Constants.OOBEProgress oobeStep = Constants.OOBEProgress.fromIndex(oobeProgress);
        Constants.OOBEWinbackType winbackType = Constants.OOBEWinbackType.getWinbackTypeForStep(
                oobeStep, oobeProgressMade);

        // Defaulting to the current type's index keeps the first run from looking like a change of
        // type.
        int winbackStoredIndex = sharedPreferencesAACache.getInt(
                "winback_index", winbackType.getIndex()
        );
        int numberOfAttempts = sharedPreferencesAACache.getInt("winback_attempts", 0);
        // When the type advances past the stored one, any notification already shown for the older
        // type is cancelled and the attempt count restarts, which forces a new schedule below.
        if (winbackType.getIndex() > winbackStoredIndex) {
            NotificationManager notificationManager = (NotificationManager) globalContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(Constants.WINBACK_NOTIFICATION_ID);
            numberOfAttempts = 0;
        }

        int maxAttempts = winbackType.getMaxAttempts();

        // True once the stored trigger time has passed, and always true when none is stored, since
        // the default is 0.
        boolean attemptTriggerDelay = System.currentTimeMillis()
                > sharedPreferencesAACache.getLong(
                        "winback_trigger_time", 0);

        // With maxAttempts 2: count 0 schedules at once whatever the time; counts 1 and 2 schedule
        // only after the last trigger time; count 3 stops, so at most three schedules per type.
        if (numberOfAttempts == 0 || (numberOfAttempts <= maxAttempts && attemptTriggerDelay)) {
            Utils.setWinbackNotificationTrigger(
                    sharedPreferencesAACache, winbackType, numberOfAttempts);
        }
    }

    private static void setWinbackNotificationTrigger
            (SharedPreferences sharedPreferencesAACache, Constants.OOBEWinbackType winbackType,
             int numberOfAttempts) {
        long triggerDelay;
        long triggerTime;

        // The same action and request code are used every time, so the PendingIntent matches the
        // earlier one and AlarmManager.set replaces any pending winback alarm rather than adding
        // another.
        Intent intent = new Intent(globalContext, WinbackNotificationBroadcastReceiver.class);
        intent.setAction("com.amazon.dee.alexaonwearos.WINBACK_NOTIFICATION");
        // FLAG_IMMUTABLE exists only from API 23, so older devices pass no flags.
        int intentFlag = Utils.getAndroidBuildVersionSDK() >= Build.VERSION_CODES.M ?
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT : 0;
        PendingIntent winbackAlarmPendingIntent = PendingIntent.getBroadcast(
                globalContext,
                Constants.WINBACK_NOTIFICATION_REQUEST_CODE_DELAYED,
                intent,
                intentFlag
        );

        // Post-button-customization fires now and post-OOBE after the week delay; every other type
        // waits a day on the first attempt and a week on retries.
        switch (winbackType) {
            case WINBACK_POST_BUTTON_CUSTOMIZATION:
                triggerTime = System.currentTimeMillis();
                break;
            case WINBACK_POST_OOBE:
                triggerDelay = Constants.WINBACK_DELAY_WEEK;
                triggerTime = System.currentTimeMillis() + triggerDelay;
                break;
            default:
                triggerDelay = numberOfAttempts > 0 ?
                //if the current winback attempt is a retry triggerDelay is 7 days
                //otherwise, the delay is 1 day
                Constants.WINBACK_DELAY_WEEK :
                Constants.WINBACK_DELAY_DAY;
                triggerTime = System.currentTimeMillis() + triggerDelay;
                break;
        }

        AlarmManager alarmManager = (AlarmManager) globalContext.getSystemService(
                Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; since API 19, set() may deliver
        // the alarm later than triggerTime.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, winbackAlarmPendingIntent);
        //Stores the trigger time, the attempt number and the winback type
        sharedPreferencesAACache.edit()
                .putLong("winback_trigger_time", triggerTime)
                .putInt("winback_attempts", numberOfAttempts + 1)
                .putInt("winback_index", winbackType.getIndex()).apply();
        Log.debug(TAG, "Delayed trigger for winback notification created");
    }

}
