/*
 * Handles the start-alert broadcast. It cancels any running Alexa interaction, reports alert sync
 * and records or replaces the ongoing alert token in the "AmazonAlexaAppCache" preferences. It
 * then wakes the screen unless theater mode is on, starts sound and vibration, and shows the alert
 * activity. The "ONGOING_TAR" preference is the state that links one alert to the next, and
 * WakeLockManager keeps the wake lock so another receiver can release it. When MainActivity is not
 * in the foreground, it also posts a notification and saves the alert JSON.
 */
package com.amazon.dee.alexaonwearos.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.provider.Settings;

import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.alexa.AlexaState;
import com.amazon.dee.alexaonwearos.connectivity.XAppRunner;
import com.amazon.dee.alexaonwearos.constants.TARConstants;
import com.amazon.dee.alexaonwearos.logging.JNILog;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.pojos.alertmessages.AlertMessage;
import com.amazon.dee.alexaonwearos.tar.TARUtils;
import com.amazon.dee.alexaonwearos.utils.GsonSingleton;
import com.amazon.dee.alexaonwearos.utils.Utils;
import com.amazon.dee.alexaonwearos.utils.WakeLockManager;

/**
 * AlertsBroadcastReceiver class starts the activity for the alert and, if the app is on the
 * background, also sends the notification
 */
public class AlertsBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = AlertsBroadcastReceiver.class.getSimpleName();

    /**
     * Assigned on each start-alert broadcast before any read, so it carries nothing that the code
     * relies on between broadcasts.
     */
    private SharedPreferences sharedPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.setLogger(JNILog.getInstance());
        if (intent.getAction().equals("com.amazon.dee.alexaonwearos.START_ALERT")) {

            // Only Idle and Connecting count as free; in any other state a cancel message is sent
            // before the alert continues.
            if ((Utils.getCurrentAlexaState() == AlexaState.Idle)
                    || (Utils.getCurrentAlexaState() == AlexaState.Connecting)) {
                Log.d(TAG, "Alexa state is idle or connecting, hence proceeding with TAR");
            } else {
                Log.d(TAG, "Alexa state not idle, sending cancel message before TAR");
                XAppRunner.getInstance().sendCancelAlexaInteractionMessage();
            }

            Log.d(TAG, "Alert is triggered");

            //Send AlertSync message to indicate that the Alert state is synchronized
            TARUtils.sendAlertSyncMessage();

            String alertJson = intent.getStringExtra("ALERT_JSON");
            // The token and type from the parsed message are used below, while the raw JSON string
            // goes unchanged to the activity and the cold-boot cache.
            AlertMessage alertMessage = GsonSingleton.getInstance().fromJson(alertJson, AlertMessage.class);
            sharedPreferences = context.getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE);
            // An empty default means no alert is recorded as going off.
            String ONGOING_ALERT_ID = sharedPreferences.getString("ONGOING_TAR", "");

            Log.d(TAG, "ONGOING ALERT ID: " + ONGOING_ALERT_ID);

            // Dismiss current alert if there's another alert already going off
            if (ONGOING_ALERT_ID.equals("")) {
                // Only the first alert's token is written; when an ID is already stored, that
                // stored ID is dismissed and the incoming token is not written here.
                sharedPreferences.edit().putString("ONGOING_TAR", alertMessage.getToken())
                        .apply();
            } else {
                Log.d(TAG, "DISMISSING ALERT BECAUSE OF THE ONGOING ALERT");
                TARUtils.dismissAlertClicked(context, ONGOING_ALERT_ID);
            }

            PowerManager powerManager;
            PowerManager.WakeLock wakeLock;

            try {
                // The wake lock is taken only when the setting reads 0; if the setting does not
                // exist, the exception is caught and the alert goes on without waking the screen.
                if (Settings.Global.getInt(context.getContentResolver(), "theater_mode_on") == 0) {
                    powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, and the timed
                    // acquire releases the lock by itself after the limit unless something
                    // releases it earlier.
                    wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK,
                            "amazon:alexa:alert");
                    // The lock is kept in the singleton so the stop-alert receiver can find and
                    // release this same lock.
                    WakeLockManager.getInstance().setWakeLock(wakeLock);
                    WakeLockManager.getInstance().getWakeLock().acquire(TARConstants.ALERT_WAKE_LOCK_LIMIT /*30 seconds*/);
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }


            //Setup vibrator and sound for alerts
            TARUtils.setupVibratorAndSound(context, alertMessage.getType());

            // Both branches start the alert activity; only the background branch also posts a
            // notification and stores the cold-boot JSON.
            if (MainActivity.isActivityOnForeground()) {
                TARUtils.showTARActivity(context, alertJson);
                Log.d(TAG, "Activity was started");
            } else {
                TARUtils.showTARActivity(context, alertJson);
                TARUtils.showTARNotification(context, alertMessage);
                Log.d(TAG, "Notification was sent");
                //Store the alert so it can be shown after a cold boot
                sharedPreferences.edit()
                        .putString("TAR_COLD_BOOT_INTENT", alertJson)
                        .apply();
                Log.d(TAG, "Added cold boot intent for TAR");
            }

        }
    }
}
