/*
 * On a time zone change, reads the default time zone ID, such as "Europe/Berlin", and passes it to
 * DeviceInfoDAL once XAppRunner's state is other than "NONE".
 */
package com.amazon.dee.alexaonwearos.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.dee.alexaonwearos.connectivity.XAppRunner;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.DeviceInfoDAL;
import com.amazon.dee.alexaonwearos.logging.JNILog;
import com.amazon.dee.alexaonwearos.logging.Log;

import java.util.TimeZone;

public class TimezoneChangeBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = TimezoneChangeBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        initializeLog();
        if(intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            String currentTimezone = TimeZone.getDefault().getID();
            Log.d(TAG, "Current timezone: " + currentTimezone);

            // While XAppRunner is still "NONE", the change is only logged, and nothing here sends
            // it later.
            if(!(XAppRunner.getInstance().getState().equals("NONE"))) {
                DeviceInfoDAL.getInstance().notifyDeviceTimezoneChange(currentTimezone);
            }
        }
    }

    /**
     * Initialize logger
     */
    protected void initializeLog(){
        // Protected, so a subclass can replace the logger setup; onReceive calls it before any
        // logging.
        Log.setLogger(JNILog.getInstance());
    }
}
