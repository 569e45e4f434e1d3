package com.amazon.dee.alexaonwearos.tar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.icu.text.SimpleDateFormat;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.broadcasts.StopAlertBroadcastReceiver;
import com.amazon.dee.alexaonwearos.constants.TARConstants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.pojos.NativeServiceMessage;
import com.amazon.dee.alexaonwearos.pojos.alertmessages.AlertMessage;
import com.amazon.dee.alexaonwearos.utils.IdGenerator;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.util.Date;

public final class TARUtils {
    private static final String TAG = TARUtils.class.getSimpleName();
    private static boolean endHaptics;
    private static Runnable alertHapticsRunnable;
    private static Handler alertHapticsHandler;
    private static MediaPlayer mediaPlayer = null;

    private TARUtils() {
    }

    /**
     * Plays a sound like 'ding ding ding..' with a vibration effect like buzz buzz.
     * Checks the alert type to choose the correct sound and the vibration effect to play.
     *
     * @param context   is the Context required to get the sound and to set the vibrator
     * @param alertType is the type of alert, like TIMER, REMINDER or ALARM
     */
    public static void setupVibratorAndSound(Context context, String alertType) {
        Vibrator vibrator = VibratorSingleton.getInstance(context).getVibrator();

        try {
            if (vibrator.hasVibrator()) {
                Log.d(TAG, "Vibrating now");
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();

                // Reset before posting because stopVibratorAndSound leaves this true, and a true
                // flag lets the runnable vibrate once without rescheduling.
                endHaptics = false;
                playVibrationEffect(vibrator, alertType, audioAttributes);
            }
            // Sound is attempted even when the device has no vibrator.
            playAlertSound(context, alertType);
        } catch (Exception e) {
            Log.e(TAG, "Unable to play vibration and sound due to: " + e.getMessage());
        }
    }

    /**
     * Plays the correct alert sound for a particular alertType
     * Alert will not be played if theater mode is on.
     *
     * @param context   is the Context required to get the sound
     * @param alertType is the type of alert, like TIMER, REMINDER or ALARM
     */
    private static void playAlertSound(Context context, String alertType) {
        try {
            // If this setting is absent, getInt throws SettingNotFoundException and no sound
            // plays; any vibration already started keeps going.
            int theaterModeOn = Settings.Global.getInt(context.getContentResolver(), Settings.Global.THEATER_MODE_ON);
            // Sound plays only when theater mode is off (0).
            if (theaterModeOn == 0) {
                // Exceptions other than SettingNotFoundException reach the catch in
                // setupVibratorAndSound.
                mediaPlayer = MediaPlayer.create(context, getSound(alertType));
                // Looping keeps the sound repeating until stopAlertSound stops it.
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                Log.d(TAG, "MediaPlayer is started");
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the alert sound like 'ding ding ding...'
     */
    private static void stopAlertSound() {
        if (mediaPlayer == null) {
            Log.d(TAG, "MediaPlayer is null");
        } else {
            // The player is released; the next playAlertSound creates a new one.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            Log.d(TAG, "MediaPlayer is stopped");
        }
    }

    /**
     * Stops the vibration effect 'buzz buzz buzz...'
     * Also, stops the alert sounds like 'ding ding ding...'
     *
     * @param context is the Context required to get the vibrator
     */
    public static void stopVibratorAndSound(Context context) {
        Vibrator vibrator = getVibratorSingleton(context);

        // Mirrors setupVibratorAndSound, which only starts haptics when hasVibrator is true.
        if (vibrator.hasVibrator()) {
            Log.d(TAG, "Stopping vibrator");
            vibrator.cancel();
            // alertHapticsHandler is null only if haptics were never started.
            if (alertHapticsHandler != null) {
                // Removing callbacks drops the pending delayed run. Setting the flag also stops a
                // run already executing from posting itself again.
                alertHapticsHandler.removeCallbacks(alertHapticsRunnable);
                endHaptics = true;
            }
        }

        stopAlertSound();
    }

    /**
     * @param context gets the context of current activity
     * @return the Vibrator held by the VibratorSingleton
     */
    public static Vibrator getVibratorSingleton(Context context) {
        return VibratorSingleton.getInstance(context).getVibrator();
    }

    /**
     * @param alertType type of the alert (Timer, Reminder or Alarm)
     * @return the raw sound resource for the corresponding alertType, or 0 if the type is unknown
     */
    static int getSound(String alertType) {
        // Stays 0 for any type other than TIMER, REMINDER or ALARM.
        int sound = 0;

        // A null alertType throws NullPointerException from the string switch.
        switch (alertType) {
            case "TIMER":
                sound = R.raw.timer;
                break;
            case "REMINDER":
                sound = R.raw.reminder;
                break;
            case "ALARM":
                sound = R.raw.alarm;
                break;
            default:
                break;
        }

        return sound;
    }

    /**
     * Plays the correct vibration effect based on the alert type
     *
     * @param vibrator        gets the vibrator from the current context
     * @param alertType       type of the alert (Timer, Reminder or Alarm)
     * @param audioAttributes gets the audio attributes from the current context
     */
    public static void playVibrationEffect(Vibrator vibrator, String alertType, AudioAttributes audioAttributes) {
        // The runnable runs on the main thread, whatever thread calls this.
        alertHapticsHandler = new Handler(Looper.getMainLooper());

        switch (alertType) {
            case "TIMER":
            case "ALARM":
                // TIMER and ALARM repeat every 4000 ms, REMINDER every 2000 ms. An unknown type
                // posts nothing, so there is no vibration.
                setAlertRunnable(vibrator, TARConstants.ALARM_AND_TIMER_HAPTIC_EFFECT, audioAttributes, TARConstants.ALARM_AND_TIMER_HAPTIC_DURATION);
                // post runs the first vibration at once; later ones follow at the interval.
                alertHapticsHandler.post(alertHapticsRunnable);
                break;
            case "REMINDER":
                setAlertRunnable(vibrator, TARConstants.REMINDER_HAPTIC_EFFECT, audioAttributes, TARConstants.REMINDER_HAPTIC_DURATION);
                alertHapticsHandler.post(alertHapticsRunnable);
                break;
            default:
                break;
        }
    }

    /**
     * Creates a new Notification Channel to be shown in Notification Settings and renders the notification.
     * There are two types of notifications according to API levels: one for API level 30 and above
     * and one for older versions.
     *
     * @param context    is the Context required to for NotificationManager
     * @param alertModel handles all renderable info for an alertMessage
     */
    public static void showTARNotification(Context context, AlertMessage alertModel) {
        String contentText = parseContentText(alertModel.getReason(), alertModel.getLabel(), alertModel.getType(), is12HourFormat(context));
        String channelId = "AMAZON_ALEXA_TAR";
        String channelName = "tar_channel";
        String channelDescription = "A notification channel dedicated to TARs for Amazon Alexa";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Recreating a channel with an existing ID does not add a second one. The ID must match
        // the one the builders use, or the notification goes to a channel that was never created.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setDescription(channelDescription);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);

        Intent stopIntent = new Intent(context, StopAlertBroadcastReceiver.class);
        stopIntent.setAction("com.amazon.dee.alexaonwearos.STOP_ALERT");
        stopIntent.putExtra("ALERT_ID", alertModel.getToken());
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String dismissString = context.getResources().getString(R.string.tar_dismiss);
        Notification notification;

        // From API 30 (R), the dismiss action is added only through the wearable extender. Older
        // versions use the platform builder with the action added directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Log.d(TAG, "WearOS version 3");
            NotificationCompat.Action stopTAR = new NotificationCompat.Action.Builder(R.drawable.ic_alexa_talk_bubble_small_rgb_black, dismissString, stopPendingIntent).build();
            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
            wearableExtender.addAction(stopTAR);
            notification = buildNotification(context, contentText, alertModel.getType(), stopPendingIntent, wearableExtender);
        } else {
            Log.d(TAG, "WearOS version 2");
            notification = buildNotificationWearOS2(context, contentText, alertModel.getType(), stopPendingIntent);
        }

        // A fixed ID of 0 means each new alert notification replaces the previous one.
        notificationManager.notify(0, notification);
    }

    /**
     * Builds a notification according to WearOS 3.0
     *
     * @param context    gets the context to get the system service
     * @param contentText the content text of the notification
     * @param alertTitle  the notification content title based on alert type
     */
    protected static Notification buildNotification(Context context,
                                                    String contentText,
                                                    String alertTitle,
                                                    PendingIntent stopPendingIntent,
                                                    NotificationCompat.Extender wearableExtender) {
        return new NotificationCompat.Builder(context, "AMAZON_ALEXA_TAR")
                .setContentTitle(formatAlertType(context, alertTitle))
                .setContentText(contentText)
                .setAutoCancel(true)
                .setChannelId("AMAZON_ALEXA_TAR")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDeleteIntent(stopPendingIntent)
                .setSmallIcon(R.drawable.ic_alexa_talk_bubble_small_rgb_black)
                .extend(wearableExtender)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .build();
    }

    /**
     * Builds a notification according to WearOS 2.0
     *
     * @param context     gets the context to get the system service
     * @param contentText the content text of the notification
     * @param alertTitle  the notification content title based on alert type
     */
    protected static Notification buildNotificationWearOS2(Context context,
                                                           String contentText,
                                                           String alertTitle,
                                                           PendingIntent stopPendingIntent) {
        // Icon 0 gives the action no icon.
        Notification.Action stopAction = new Notification.Action(
                TARConstants.NO_ICON,
                context.getResources().getString(R.string.tar_dismiss),
                stopPendingIntent);
        Notification.WearableExtender wearableExtender =
                new Notification.WearableExtender()
                        .setContentIcon(R.drawable.ic_alexa_talk_bubble_small_rgb_black);

        return new Notification.Builder(context)
                .setContentTitle(formatAlertType(context, alertTitle))
                .setContentText(contentText)
                .setAutoCancel(true)
                .setChannelId("AMAZON_ALEXA_TAR")
                .setPriority(Notification.PRIORITY_MAX)
                .setSmallIcon(R.drawable.ic_alexa_talk_bubble_small_rgb_black)
                .setDeleteIntent(stopPendingIntent)
                .addAction(stopAction)
                .extend(wearableExtender)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .build();
    }

    /**
     * Starts the TARActivity with the alert and refreshes the alert UI if the activity is already in the foreground.
     *
     * @param context   is the Context required to launch the activity
     * @param alertJson for the model that handles alert rendering
     */
    public static void showTARActivity(Context context, String alertJson) {
        Log.d(TAG, "Launching the activity and rendering alert");
        Intent intent = new Intent(context, TARActivity.class);
        intent.putExtra("ALERT_JSON", alertJson);
        // NEW_TASK is required when context is not an Activity, for example a receiver or service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // The activity is started either way; an activity already in the foreground also gets the
        // new alert pushed straight to its UI.
        if (TARActivity.isActivityOnForeground()) {
            AlertsFragment.refreshUI(alertJson, is12HourFormat(context));
        }
    }

    /**
     * Stops the vibration and sound, sends a stop alert message, removes the alert from the local cache
     * and then clears the stored cold boot intent and ongoing TAR
     *
     * @param context is the Context required to remove the cold boot intent
     * @param token   is the alert token in the local cache that needs to be cleared when dismissed
     */
    public static void dismissAlertClicked(Context context, String token) {
        Log.d(TAG, "dismiss alert clicked from TARUtils");
        // Local sound and vibration stop first. Then StopAlert is sent and the token is dropped
        // from the cache.
        stopVibratorAndSound(context);
        stopAlert();
        TARLocalCache.getInstance().remove(token);

        // Clear the stored cold boot intent and the ongoing TAR
        SharedPreferences sharedPreferences = context.getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE);
        // Two separate edits, each applied asynchronously. ONGOING_TAR is kept as an empty string,
        // not removed.
        sharedPreferences.edit().remove("TAR_COLD_BOOT_INTENT").apply();
        sharedPreferences.edit().putString("ONGOING_TAR", "").apply();
        Log.d(TAG, "Removed cold boot intent for TAR");
    }

    /**
     * @param context   gets the context of current activity
     * @param alertType type of the alert (Timer, Reminder or Alarm)
     * @return alert title
     */
    static String formatAlertType(Context context, String alertType) {
        // Unknown types give an empty title; a null alertType throws NullPointerException.
        String title = "";

        switch (alertType) {
            case "TIMER":
                title = context.getResources().getString(R.string.timer);
                break;
            case "REMINDER":
                title = context.getResources().getString(R.string.reminder);
                break;
            case "ALARM":
                title = context.getResources().getString(R.string.alarm);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Sends an alert sync message via the NativeService
     */
    public static void sendAlertSyncMessage() {
        Log.d(TAG, "Sending AlertSync Message");
        NativeServiceMessage nativeServiceMessage = new NativeServiceMessage();

        nativeServiceMessage.setName("SyncAlerts");
        nativeServiceMessage.setId(IdGenerator.getId());
        nativeServiceMessage.setObjective("event");

        // Set the payload to an empty payload
        JsonObject payload = new JsonObject();
        nativeServiceMessage.setPayload(payload);
        nativeServiceMessage.setTimestamp(System.currentTimeMillis());

        ComponentRouter.getInstance().sendMessageToNativeService(nativeServiceMessage);
    }

    public static String parseContentText(String reason, String label, String alertType, boolean twelveHourClock) {
        // Only spaces are stripped, so a label of tabs or newlines counts as non-blank and is
        // returned as is.
        if (label == null || label.replaceAll(" ", "").equals("")) {
            // Without a label, only ALARM gets text (its time); other types get an empty string.
            switch (alertType) {
                case "ALARM":
                    try {
                        // reason needs a numeric zone offset after the seconds, such as +0000. The
                        // time is shown in the device's default zone, 12-hour with a marker, e.g.
                        // 19:05 becomes "07:05 PM".
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                        Date date = sdf.parse(reason);
                        return new SimpleDateFormat("hh:mm a").format(date);
                    } catch (Exception e) {
                        Log.d(TAG, "Formatting error");
                    }
                default:
                    return "";
            }
        }
        return label;
    }

    public static long deriveScheduledTime(AlertMessage model) throws ParseException {
        String reason = model.getReason();

        // For "unix12345" this returns 12345. A non-numeric remainder throws
        // NumberFormatException, which is unchecked and not declared. A null reason throws
        // NullPointerException.
        if (reason.startsWith("unix")) {
            return Long.parseLong(reason.substring(4));
        } else {
            // Same pattern as parseContentText, but java.text, so failure throws the declared
            // ParseException.
            java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            return simpleDateFormat.parse(reason).getTime();
        }
    }

    /**
     * Sends a stop alert message via the NativeService
     */
    public static void stopAlert() {
        Log.d(TAG, "Stopping alert");
        NativeServiceMessage nativeServiceMessage = new NativeServiceMessage();

        nativeServiceMessage.setName("StopAlert");
        nativeServiceMessage.setId(IdGenerator.getId());
        nativeServiceMessage.setObjective("event");

        // Set the payload to an empty payload
        JsonObject payload = new JsonObject();
        nativeServiceMessage.setPayload(payload);
        nativeServiceMessage.setTimestamp(System.currentTimeMillis());

        ComponentRouter.getInstance().sendMessageToNativeService(nativeServiceMessage);
    }

    /**
     * Creates the runnable that vibrates and reschedules itself until haptics are ended
     *
     * @param vibrator           gets the vibrator from the current context
     * @param vibrationEffect    what the vibration effect should be
     * @param audioAttributes    gets the audio attributes from the current context
     * @param vibrationIntervals how many milliseconds between each vibration effect
     */
    public static void setAlertRunnable(final Vibrator vibrator, final VibrationEffect vibrationEffect, final AudioAttributes audioAttributes, final long vibrationIntervals) {
        alertHapticsRunnable = new Runnable() {
            @Override
            public void run() {
                // vibrate returns without waiting for the effect, so the interval counts from one
                // start to the next.
                vibrator.vibrate(vibrationEffect, audioAttributes);

                // The flag is checked after vibrating, so a run that starts after it is set still
                // buzzes once but does not reschedule.
                if (!endHaptics) {
                    alertHapticsHandler.postDelayed(this, vibrationIntervals); //repeat every vibrationIntervals milliseconds
                }
            }
        };
    }

    /**
     * @return true when the user's 24-hour time setting is switched off
     */
    protected static boolean is12HourFormat(Context context) {
        return !DateFormat.is24HourFormat(context);
    }
}
