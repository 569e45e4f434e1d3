/*
 * Sets up Spotify media components when a package-added broadcast names the Spotify package.
 */
package com.amazon.dee.alexaonwearos.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.dee.alexaonwearos.logging.JNILog;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.utils.SpotifyMedia;

public class AppInstalledBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = AppInstalledBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.setLogger(JNILog.getInstance());
        // For PACKAGE_ADDED the data string has the form "package:<name>", so this exact match
        // selects only com.spotify.music; any other package or action is ignored without logging.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                && intent.getDataString().equals("package:com.spotify.music")) {
            Log.info(TAG, "Received PACKAGE_ADDED broadcast for com.spotify.music");
            SpotifyMedia.getInstance().setUpMediaComponents();
        }
    }
}
