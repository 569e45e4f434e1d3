/*
 * On a system locale change, reads the device's first locale as a language tag, maps it through
 * LocaleIdentifier and, once XAppRunner's state is other than "NONE", passes the mapped ID to
 * DeviceInfoDAL.
 */
package com.amazon.dee.alexaonwearos.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.amazon.dee.alexaonwearos.connectivity.XAppRunner;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.DeviceInfoDAL;
import com.amazon.dee.alexaonwearos.logging.JNILog;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.utils.LocaleIdentifier;

public class LocaleChangeBroadcastReceiver extends BroadcastReceiver {

    /**
     * getName gives the fully qualified class name, unlike the simple name that other receivers
     * use.
     */
    private static final String TAG = LocaleChangeBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        initializeLog();
        if(intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
            // Resources.getSystem() holds the device-wide configuration, not the app's, and index
            // 0 is the top preferred locale, for example "en-US".
            String ISOLocale = Resources.getSystem().getConfiguration().getLocales().get(0).toLanguageTag();
            String localeID = LocaleIdentifier.getInstance()
                    .getAVSSupportedLocale(ISOLocale);
            Log.d(TAG, "Current locale: " + ISOLocale);

            // Only propagate changes once XAppRunner has left the NONE state
            if(!(XAppRunner.getInstance().getState().equals("NONE"))) {
                DeviceInfoDAL.getInstance().notifyDeviceLocaleChange(localeID);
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
