/*
 * Collects the constants for timer, alarm and reminder alerts: intent actions and extras, alert
 * state and type names, haptic patterns, wake-lock settings, time formats and notification channel
 * details. Nearly all are plain values, but the two VibrationEffect fields are built once when the
 * class initialises, by calling VibrationEffect.createWaveform. Each pattern's length in
 * milliseconds matches its paired duration constant.
 */
package com.amazon.dee.alexaonwearos.constants;

import android.os.VibrationEffect;

/**
 * TAR Constants
 */
public final class TARConstants {
    private TARConstants() {}

    // TAR state constants
    public static final String ALERT_STATE = "Alerts";
    public static final String START_ALERT_ACTION =
        "com.amazon.dee.alexaonwearos.START_ALERT";
    public static final String START_ACTIVITY =
        "com.amazon.dee.alexaonwearos.START_ACTIVITY";

    public static final String STOP_ALERT_ACTION =
        "com.amazon.dee.alexaonwearos.STOP_ALERT";
    public static final String RENDER_ALERT_FRAGMENT = "RENDER_ALERT_FRAGMENT";
    public static final String ALERT_STATE_READY = "READY";
    public static final String ALERT_STATE_FOCUS_ENTERED_FOREGROUND = "FOCUS_ENTERED_FOREGROUND";
    public static final String ALERT_STATE_FOCUS_ENTERED_BACKGROUND = "FOCUS_ENTERED_BACKGROUND";
    public static final String ALERT_STATE_STARTED = "STARTED";
    public static final String ALERT_STATE_STOPPED = "STOPPED";
    public static final String ALERT_STATE_SNOOZED = "SNOOZED";
    public static final String ALERT_STATE_COMPLETED = "COMPLETED";
    public static final String ALERT_STATE_ERROR = "ERROR";
    public static final String ALERT_STATE_DELETED = "DELETED";
    public static final String ALERT_STATE_PAST_DUE = "PAST_DUE";
    public static final String ALERT_STATE_SCHEDULED_FOR_LATER = "SCHEDULED_FOR_LATER";

    public static final String ALERT_TYPE_ALARM = "ALARM";
    public static final String ALERT_TYPE_TIMER = "TIMER";
    public static final String ALERT_TYPE_REMINDER = "REMINDER";

    public static final String EXTRA_ALERT_JSON = "ALERT_JSON";
    public static final String EXTRA_ALERT_ID = "ALERT_ID";
    /**
     * 1800000 ms is 30 minutes.
     */
    public static final long PAST_DUE_RENDER_WINDOW_MILLIS = 1800000;

    /**
     * 4000 ms matches one full cycle of ALARM_AND_TIMER_HAPTIC_EFFECT, and 2000 ms on the next
     * line matches one cycle of REMINDER_HAPTIC_EFFECT.
     */
    public static final long ALARM_AND_TIMER_HAPTIC_DURATION = 4000;
    public static final long REMINDER_HAPTIC_DURATION = 2000;

    /**
     * Timings alternate on and off at amplitude 255 or 0, and the two arrays have the same length,
     * as createWaveform requires. One cycle is 100+200+100+600 = 1000 twice, then 100+200+100+1600
     * = 2000, so 4000 ms in total. The repeat index 0 makes it loop from the start until
     * cancelled.
     */
    public static final VibrationEffect ALARM_AND_TIMER_HAPTIC_EFFECT =
            VibrationEffect.createWaveform(
            new long[] {
                100,  200,  100,  600,
                100,  200,  100,  600,
                100,  200,  100,  1600
            }, new int[] {
                255,  0,    255,  0,
                255,  0,    255,  0,
                255,  0,    255,  0
            }, 0
    );

    /**
     * One cycle is 200+400+200+1200 = 2000 ms: a 200 ms pulse at amplitude 128, then a 200 ms
     * pulse at the full 255. Repeat index 0 loops it until cancelled.
     */
    public static final VibrationEffect REMINDER_HAPTIC_EFFECT =
            VibrationEffect.createWaveform(
                    new long[] {
                            200,  400,  200,  1200
                    }, new int[] {
                            128, 0,    255,  0
                    }, 0
            );

    public static final String ALERT_WAKE_LOCK_TAG = "amazon:alexa:alert";
    /**
     * 1000 * 30 is int arithmetic widened to long, giving 30000 ms, which is 30 seconds.
     */
    public static final long ALERT_WAKE_LOCK_LIMIT = 1000 * 30;
    public static final String SHARED_PREF_ALERTS_KEY = "alertId#";
    public static final String COLD_START_KEY = "coldStart";
    public static final String EMPTY_STRING = "";

    public static final String DATABASE_SEPARATOR = "----";
    public static final String COMMA = ",";

    // Time Format
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * These are SimpleDateFormat-style patterns: "hh:mm a" renders 19:05 as "07:05 PM", and the
     * 24-hour pattern gives "19:05".
     */
    public static final String TWELVE_HR_FORMAT = "hh:mm a";
    public static final String TWENTY_FOUR_HR_FORMAT = "HH:mm";

    public static final String UNIX_TIME_PREFIX = "unix";

    public static final String TAR_NOTIF_CHANNEL_ID = "AMAZON_ALEXA_TAR";
    public static final String TAR_NOTIF_CHANNEL_NAME = "tar_channel";
    public static final String TAR_NOTIF_CHANNEL_DESC = "A notification channel dedicated to TARs for Amazon Alexa";

    public static final String TAR_EXTRA_COLD_BOOT_INTENT =
            "TAR_COLD_BOOT_INTENT";
    public static final String ON_GOING_TAR_KEY = "ONGOING_TAR";
    public static final String EXIT_APP_ON_STOP_ALERT_COLD_BOOT =
            "ExitAppOnStopAlertColdBoot";
    public static final String NOTIFICATION_STOP_ALERT =
            "NOTIFICATION ALERT DISMISSED";

    /**
     * Zero is never a valid Android resource id, so this value can mark that no icon is set.
     */
    public static final int NO_ICON = 0;
    public static final String THEATRE_MODE_ON = "theater_mode_on";
}
