package com.amazon.dee.alexaonwearos.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.dee.alexaonwearos.logging.JNILog;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.tar.TARUtils;
import com.amazon.dee.alexaonwearos.utils.WakeLockManager;

import lombok.NonNull;

/**
 * StopAlertBroadcastReceiver stops the alert on notification dismiss
 */
public class StopAlertBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = StopAlertBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        Log.setLogger(JNILog.getInstance());
        if (intent.getAction().equals("com.amazon.dee.alexaonwearos.STOP_ALERT")) {
            // Get the PowerManager's WakeLock if it's currently maintained and release it to allow the device to sleep
            if (WakeLockManager.getInstance().getWakeLock() != null && WakeLockManager.getInstance().getWakeLock().isHeld()){
                // The lock is released only while held: the 30-second timeout may already have
                // released it, and releasing an unheld lock throws.
                WakeLockManager.getInstance().getWakeLock().release();
            }
            // Dismiss alerts and notifications
            String dismissedAlertID = intent.getStringExtra("ALERT_ID");
            // If the ALERT_ID extra is absent, null is passed on.
            TARUtils.dismissAlertClicked(context, dismissedAlertID);
        } else {
            Log.warn(TAG, "Received Intent is " + intent.getAction());
        }
    }
}
