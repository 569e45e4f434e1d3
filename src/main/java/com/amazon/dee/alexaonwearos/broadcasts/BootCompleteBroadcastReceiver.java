/*
 * Reacts to boot broadcasts in two ways. It may post a reminder to finish the out-of-box setup,
 * and it queues a one-time WorkManager job whose worker asks TARManager to check alerts. Reminder
 * state lives in the "AmazonAlexaAppCache" preferences under "OOBEProgress" and "SHOULD SHOW OOBE
 * REMINDER". The notification's dismiss button sends a broadcast back to this receiver with the
 * quick-boot action and an extra. That broadcast passes through onReceive and checkOOBEStatus like
 * a boot, which records that the reminder must not appear again.
 */
package com.amazon.dee.alexaonwearos.broadcasts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.JNILog;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.tar.TARManager;

import java.util.Collections;
import java.util.HashSet;

/**
 * Broadcast receiver which notifies User when the OOBE process is not complete or schedules
 * checking TAR Alerts when device is completely booted up.
 */
public class BootCompleteBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = BootCompleteBroadcastReceiver.class.getSimpleName();

    // Notification channel variables
    private static final String NOTIFICATION_CHANNEL_ID = "AMAZON_ALEXA";
    private static final CharSequence NOTIFICATION_CHANNEL_NAME = "AMAZON_ALEXA";
    private static final String NOTIFICATION_CHANNEL_DESCRIPTION = "AMAZON_ALEXA";
    private static final int NOTIFICATION_IMPORTANCE_HIGH = NotificationManager.IMPORTANCE_HIGH;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.setLogger(JNILog.getInstance());
        Log.d(TAG, "BootCompletedReceiver triggered");

        // Three actions count as a boot: normal boot completion, the quick-boot power-on action
        // and locked-boot completion; any other action is only logged.
        HashSet<String> bootActions = new HashSet<>();
        Collections.addAll(bootActions,
                Intent.ACTION_BOOT_COMPLETED, "android.intent.action.QUICKBOOT_POWERON", Intent.ACTION_LOCKED_BOOT_COMPLETED);
        if (bootActions.contains(intent.getAction())) {
            //Notify user to complete setup if the OOBE process is not complete
            checkOOBEStatus(context, intent);

            try {
                // The worker runs checkTARAlerts through WorkManager rather than inside the
                // receiver. This also happens for the dismiss broadcast, because that broadcast
                // carries a boot action.
                OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(CheckTARAlertsWorkerClass.class).build();
                WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
            } catch (IllegalStateException e) {
                // WorkManager.getInstance throws IllegalStateException when WorkManager is not
                // initialized; the error is logged and the alert check is skipped for this
                // broadcast.
                Log.error(TAG, "Error while creating CheckTARAlertsWorker " + e.getMessage());
            }
        } else {
            Log.w(TAG, "Received intent is " + intent.getAction());
        }
    }

    /**
     * Looks into Shared Preferences for OOBE
     * Check step index and notify user if not completed
     */
    private void checkOOBEStatus(Context context, Intent intent) {
        // The stored step defaults to 0 when no progress was saved, so a device that never began
        // setup counts as incomplete.
        SharedPreferences prefs = context.getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE);
        // OOBE Progress Stored
        int stepIndex = prefs.getInt("OOBEProgress", 0);

        // Only the key's presence is tested, not its value; the dismiss PendingIntent sets this
        // key, so tapping Dismiss stores OOBE_DISMISS for good.
        if (intent.getExtras() != null
                && intent.getExtras().containsKey("SHOULD SHOW OOBE REMINDER")) {
            Log.d(TAG, "Do not show notification again");
            prefs.edit().putInt("SHOULD SHOW OOBE REMINDER", Constants.OOBE_DISMISS).apply(); //do not show notification
        }

        // Boot completed -> Notify the user about OOBE Completion
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && stepIndex != Constants.OOBEProgress.OOBE_COMPLETED.getStepIndex()) {
            Log.d(TAG, "Boot Completed intent received");
            // The default of -1 means no choice is stored yet, so the reminder shows; once
            // OOBE_DISMISS is stored, every later boot skips it even while setup stays incomplete.
            if (prefs.getInt("SHOULD SHOW OOBE REMINDER", -1) != Constants.OOBE_DISMISS) {
                prefs.edit().putInt("SHOULD SHOW OOBE REMINDER", Constants.OOBE_SHOW).apply(); // should show notification
                notifyStartOOBE(context);
            }
        }
    }

    /**
     * Set up Notification to notify user about OOBE Completion
     */
    private void notifyStartOOBE(Context context) {
        // The channel is created again on each reminder; creating a channel whose ID already
        // exists does not add a second channel.
        NotificationChannel notificationChannel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NOTIFICATION_IMPORTANCE_HIGH
        );
        notificationChannel.setDescription(NOTIFICATION_CHANNEL_DESCRIPTION);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);

        // Setup notification intents
        PendingIntent setupPI;
        Intent setupIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and delivers the
        // intent to it instead of stacking a new instance.
        setupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE exists only from API 23 (M), so older versions pass no flags.
        if (getAndroidBuildVersionSDK() >= Build.VERSION_CODES.M) {
            setupPI = PendingIntent.getActivity(context, 0, setupIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            setupPI = PendingIntent.getActivity(context, 0, setupIntent, 0);
        }

        PendingIntent dismissPI;
        Intent dismissIntent = new Intent(context, BootCompleteBroadcastReceiver.class);
        // The quick-boot action makes onReceive accept this explicit broadcast as a boot action,
        // and the extra makes checkOOBEStatus store the dismissal.
        dismissIntent.setAction("android.intent.action.QUICKBOOT_POWERON");
        dismissIntent.putExtra("SHOULD SHOW OOBE REMINDER", Constants.OOBE_DISMISS);
        if (getAndroidBuildVersionSDK() >= Build.VERSION_CODES.M) {
            // Both PendingIntents use request code 0; one targets an activity and the other a
            // broadcast, so they stay distinct.
            dismissPI = PendingIntent.getBroadcast(context, 0, dismissIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            dismissPI = PendingIntent.getBroadcast(context, 0, dismissIntent, 0);
        }

        // Build notification actions
        Notification.Action setupAction = new Notification.Action(R.drawable.ic_leaving, context.getResources().getString(R.string.oobe_notification_setup), setupPI);
        // Tapping this action fires dismissPI, the quick-boot broadcast back to this receiver; the
        // notification is posted with ID 0, so a later reminder replaces it.
        Notification.Action dismissAction = new Notification.Action(R.drawable.ic_none, context.getResources().getString(R.string.oobe_notification_dismiss), dismissPI);

        // Send notification
        notificationManager.notify(0, buildNotification(context, setupAction, dismissAction));
    }

    /**
     * Builds the notifications
     **/
    protected Notification buildNotification(Context context, Notification.Action setupAction, Notification.Action dismissAction) {
        // Auto-cancel removes the notification when its content is tapped, and the channel ID must
        // match the one created in notifyStartOOBE.
        return new Notification.Builder(context)
                .setContentTitle(context.getResources().getString(R.string.oobe_notification_title))
                .setContentText(context.getResources().getString(R.string.oobe_notification_content))
                .setAutoCancel(true)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_alexa_talk_bubble_small_rgb_black)
                .addAction(setupAction)
                .addAction(dismissAction)
                .extend(new Notification.WearableExtender()
                        .setContentIcon(R.drawable.ic_alexa_talk_bubble_small_rgb_black))
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .build();
    }

    /**
     * Gets the device Android build SDK version
     **/
    protected int getAndroidBuildVersionSDK() {
        // Subclasses can override this to force either PendingIntent flag branch.
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * WorkManager instantiates workers by reflection, which needs this public static nested class
     * and its (Context, WorkerParameters) constructor.
     */
    public static class CheckTARAlertsWorkerClass extends Worker {

        private Context context;

        public CheckTARAlertsWorkerClass(Context context, WorkerParameters workerParams) {
            super(context, workerParams);
            this.context = context;
        }

        @Override
        public Result doWork() {
            TARManager.getInstance().checkTARAlerts(context);
            // The result is success whenever checkTARAlerts returns, so WorkManager does not retry
            // the check.
            return Result.success();
        }

    }
}
