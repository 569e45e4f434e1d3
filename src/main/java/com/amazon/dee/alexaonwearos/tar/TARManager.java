/*
 * Singleton that turns alert state updates into system alarms and keeps TARLocalCache in step with
 * them. A SCHEDULED_FOR_LATER update for an unknown token sets an exact AlarmManager alarm and
 * then writes the alert to the cache. A known token is rescheduled only when its new trigger time
 * is still ahead. Terminal states cancel the alarm and drop the cache entry. Each alarm fires a
 * broadcast to AlertsBroadcastReceiver whose PendingIntent is keyed by the token's hash. After a
 * restart, checkTARAlerts walks the cache, schedules the alerts still in the future, and raises a
 * notification for those that are inside the past-due window.
 */
package com.amazon.dee.alexaonwearos.tar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.amazon.dee.alexaonwearos.AlexaOnWearOSApplication;
import com.amazon.dee.alexaonwearos.broadcasts.AlertsBroadcastReceiver;
import com.amazon.dee.alexaonwearos.constants.TARConstants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.pojos.alertmessages.AlertMessage;
import com.amazon.dee.alexaonwearos.pojos.alertmessages.AlertStateUpdate;
import com.amazon.dee.alexaonwearos.utils.GsonSingleton;

import java.text.ParseException;
import java.util.List;

/**
 * TAR Manager class for timers, alarms and reminders.
 */
public final class TARManager {

    private static final String TAG = TARManager.class.getSimpleName();
    private static TARManager instance;
    private TARLocalCache tarLocalCache;

    /**
     * The cache singleton is taken once here; setTarLocalCache replaces the cache that every
     * method below consults.
     */
    private TARManager() {
        tarLocalCache = TARLocalCache.getInstance();
    }

    /**
     * Get the Instance of the TAR Manager.
     * @return TARManager
     */
    public static TARManager getInstance() {
        // Created on first call and then reused, so all callers share one cache reference.
        if (null == instance) {
            instance = new TARManager();
        }
        return instance;
    }

    public void setTarLocalCache(TARLocalCache tarLocalCache) {
        this.tarLocalCache = tarLocalCache;
    }

    /**
     * Handle the alert message which contains the state of the alarm.
     */
    public void handlexAppMessage(AlertStateUpdate alertStateUpdate) {
        AlertMessage alertPayload = alertStateUpdate.getPayload();
        String alertState = alertPayload.getState();
        String alertToken = alertPayload.getToken();
        Log.d(TAG, "alert message:" + alertPayload);
        // Routes by state. SCHEDULED_FOR_LATER schedules a new token or checks a known one for
        // rescheduling. STARTED and READY are only logged. The four terminal states act only on
        // cached tokens. Any other value falls through to the default log.
        switch (alertState) {
            case "SCHEDULED_FOR_LATER":
                if (!tarLocalCache.alertExists(alertToken)) {
                    Log.d(TAG, "alert now scheduling");
                    scheduleLocalAlert(alertPayload);
                } else {
                    Log.d(TAG, "alert already exits with same alert id, checking its status");
                    rescheduleLocalAlertIfNecessary(alertPayload);
                }
                break;
            case "STARTED":
            case "READY":
                Log.d(TAG, "alert is started/ready");
                break;
            case "COMPLETED":
            case "DELETED":
            case "PAST_DUE":
            case "ERROR":
                Log.d(TAG, "alert is deleted/completed/error/past_due");
                if (tarLocalCache.alertExists(alertToken)) {
                    // The alarm is cancelled before the cache entry is removed, because
                    // cancelLocalAlert skips the cancel once alertExists is false.
                    cancelLocalAlert(AlexaOnWearOSApplication.getContext(), alertPayload);
                    tarLocalCache.remove(alertToken);
                }
                break;
            default:
                Log.d(TAG, "Default alert case");
        }
    }

    /**
     * Method called when the alert needs to be cancelled.
     */
    void cancelLocalAlert(Context context, AlertMessage alertMessage) {
        String alertToken = alertMessage.getToken();
        Log.d(TAG, "Cancelling alert");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // When the token is not cached, nothing is cancelled; only an error is logged.
        if (!tarLocalCache.alertExists(alertToken)) {
            Log.error(TAG, "No alert with this id found, cant cancel");
        }
        else {
            // The rebuilt PendingIntent has the same component, action and request code as the
            // scheduled one. Intent matching ignores extras, so it finds the pending alarm even if
            // the JSON differs.
            PendingIntent alarmPendingIntent = getAlarmPendingIntent(context, alertMessage);
            alarmManager.cancel(alarmPendingIntent);
        }
    }

    /**
     * Reschedule the alarm if the new alert's trigger time is still in the future.
     */
    public void rescheduleLocalAlertIfNecessary(AlertMessage newAlertMessage) {
        String alertToken = newAlertMessage.getToken();
        AlertMessage oldAlertMessage = tarLocalCache.readAlert(alertToken);
        try {
            long newAlertTriggeredTime = TARUtils.deriveScheduledTime(newAlertMessage);
            long now = System.currentTimeMillis();

            // For example, if the new trigger is 10:05 and now is 10:00, the old alarm is
            // cancelled and the new one scheduled, and addOrUpdate overwrites the cache entry. A
            // trigger at or before now leaves both the alarm and the cache as they are.
            if (newAlertTriggeredTime > now) {
                Log.d(TAG, "Rescheduling alert");
                cancelLocalAlert(AlexaOnWearOSApplication.getContext(), oldAlertMessage);
                scheduleLocalAlert(newAlertMessage);
            } else {
                Log.d(TAG, "No need to reschedule the alert");
            }
        } catch (ParseException e) {
            Log.d(TAG, "Exception in parsing timestamp");
        }
    }

    /**
     * Method when alert needs to be scheduled.
     */
    public void scheduleLocalAlert(AlertMessage alertMessage) {
        Context context = AlexaOnWearOSApplication.getContext();
        PendingIntent alarmPendingIntent = getAlarmPendingIntent(context, alertMessage);
        try {
            long scheduledTime = TARUtils.deriveScheduledTime(alertMessage);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Trigger times are epoch milliseconds, the same scale as System.currentTimeMillis
            // used for comparisons here, and no show intent is attached.
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(scheduledTime, null), alarmPendingIntent);
            Log.d(TAG, "alert scheduled at:" + scheduledTime);
            // The cache is written only after the alarm is set, so a parse failure leaves the
            // token uncached, and a later SCHEDULED_FOR_LATER update takes the scheduling path
            // again.
            tarLocalCache.addOrUpdate(alertMessage);
            Log.d(TAG, "added/updated to db");
        } catch (ParseException e) {
            Log.d(TAG, "Exception in parsing nextTrigger time");
        }
    }

    private PendingIntent getAlarmPendingIntent (Context context, AlertMessage alertMessage) {
        // This broadcast intent is delivered when the alarm is triggered
        Intent alarmIntent = new Intent(context, AlertsBroadcastReceiver.class);
        String alertToken = alertMessage.getToken();
        alarmIntent.putExtra("ALERT_JSON", GsonSingleton.getInstance().toJson(alertMessage));
        alarmIntent.setAction("com.amazon.dee.alexaonwearos.START_ALERT");
        // The request code comes from the token, so the same token maps to the same PendingIntent.
        // FLAG_UPDATE_CURRENT replaces its extras with the latest alert JSON.
        return PendingIntent.getBroadcast(context, alertToken.hashCode(),
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Get all the saved alerts after a restart and schedule them again.
     */
    public void checkTARAlerts(Context context){
        Log.d(TAG, "TAR scheduling after restart");
        List<AlertMessage> alertsList = tarLocalCache.readAll();
        if(alertsList.size() > 0) {
            for (AlertMessage alertMessage : alertsList) {
                Log.d(TAG, "alert message:" + alertMessage);
                // Only alerts still in the future are rescheduled. Alerts that are in the window
                // only get a notification, and their cache entries stay.
                if(shouldAlertScheduled(context, alertMessage)){
                    Log.d(TAG, "Need to schedule local alert after restart");
                    scheduleLocalAlert(alertMessage);
                }
            }
        } else {
            Log.d(TAG, "alert list is empty");
        }
    }
    /**
     * Check if the alert is in past due so that it will not be scheduled.
     * @return Boolean
     */
    private boolean shouldAlertScheduled(Context context, AlertMessage alertMessage){
        long cuurentTimeStamp = System.currentTimeMillis();
        // 30 minutes after the scheduled time in which a missed alert is still shown
        long pastDueTimeWindow = TARConstants.PAST_DUE_RENDER_WINDOW_MILLIS;
        Log.d(TAG, "shouldAlertScheduled: Checking alert state after restart");
        long scheduledAlertTimeStamp;
        try {
            scheduledAlertTimeStamp = TARUtils.deriveScheduledTime(alertMessage);
        } catch (ParseException e) {
            Log.d(TAG, "unable to display alerts after restart");
            return false;
        }
        // For example, take an alert scheduled at 10:00 with a 30-minute window. At 9:50 the
        // method returns true. At 10:10 it vibrates, shows a notification and returns false. At
        // 10:40 it only logs.
        if (cuurentTimeStamp < scheduledAlertTimeStamp ) {
            return true;
        } else if (cuurentTimeStamp >= scheduledAlertTimeStamp && cuurentTimeStamp < scheduledAlertTimeStamp + pastDueTimeWindow) {
            TARUtils.setupVibratorAndSound(context, alertMessage.getType());
            TARUtils.showTARNotification(context, alertMessage);
            Log.d(TAG, "TAR notification was sent as its not past due window");
        } else {
            Log.d(TAG, "TAR notification was NOT sent as its past due window: " + (scheduledAlertTimeStamp + pastDueTimeWindow));
        }
        return false;
    }
}
