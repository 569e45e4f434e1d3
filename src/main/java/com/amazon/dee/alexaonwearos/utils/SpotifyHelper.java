package com.amazon.dee.alexaonwearos.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.service.media.MediaBrowserService;
import android.util.Base64;

import com.amazon.dee.alexaonwearos.logging.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper methods for working with the Spotify app.
 */
public final class SpotifyHelper {

    private static final String TAG = SpotifyHelper.class.getSimpleName();

    // private Constructor to prevent instantiation
    private SpotifyHelper() {
    }

    /**
     * Create a Uri from given id and offset.
     *
     * @param id                   id of the content
     * @param offsetInMilliseconds playback offset in milliseconds
     * @return Uri
     */
    public static Uri createUri(String id, String offsetInMilliseconds) {
        // Neither part is encoded, so id "abc" and offset "1500" give
        // "alexa:abc?offsetInMilliseconds=1500".
        return Uri.parse("alexa:" + id + "?offsetInMilliseconds=" + offsetInMilliseconds);
    }

    /**
     * Launches the Spotify application.
     *
     * @param context Simple reference to physical location of application.
     */
    public static void launchSpotify(Context context) {
        // Call only when Spotify has a launch activity. getLaunchIntentForPackage returns null
        // otherwise, and setAction would then be invoked on null.
        Intent launchSpotify = context.getPackageManager().getLaunchIntentForPackage("com.spotify.music")
                .setAction(Intent.ACTION_VIEW);

        // The referrer tells Spotify which app opened it.
        launchSpotify.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + context.getPackageName()));

        // if activity exists launch spotify
        if (launchSpotify.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(launchSpotify);
        } else {
            Log.error(TAG, "No activity to handle intent");
        }
    }

    /**
     * @param context Simple reference to physical location of application.
     * @return boolean if a device has spotify installed
     */
    public static boolean isSpotifyInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.spotify.music", 0);
            return true;
        } catch (Exception e) {
            Log.error(TAG, "Package not found on device, Spotify may not be installed");
        }
        return false;
    }

    /**
     * Finds the serviceInfo of the given target package name.
     *
     * @param targetPackage name of the package to search for
     * @param manager       reference to packageManager for current app
     * @return serviceInfo of given package name, if it exists
     */
    public static ServiceInfo findServiceInfo(String targetPackage, PackageManager manager) {
        final Intent intent = new Intent(MediaBrowserService.SERVICE_INTERFACE);
        // Lists every media browser service on the device; the first one whose package matches is
        // returned, and null is returned when none does.
        final List<ResolveInfo> resolveInfos = manager.queryIntentServices(intent, PackageManager.GET_RESOLVED_FILTER);

        for (ResolveInfo info : resolveInfos) {
            if (info.serviceInfo.packageName.equals(targetPackage)) {
                return info.serviceInfo;
            }
        }
        return null;
    }

    /**
     * Utility function for fetching Spotify's signing certificate as base64 encoded string from package manager
     *
     * @param context Simple reference to physical location of application.
     * @return signingCert Base64 encoded string set
     */
    public static Set<String> getSpotifySigningCert(Context context) {
        Set<String> signingCert = new HashSet<>();
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo("com.spotify.music", PackageManager.GET_SIGNING_CERTIFICATES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.info(TAG, "Package not found when searching for signing certification");
            // Returns an empty set rather than null when Spotify is absent, so callers can iterate
            // without a check.
            return signingCert;
        }
        Signature[] signatures = packageInfo.signingInfo.getApkContentsSigners();
        for (Signature signature : signatures) {
            // NO_WRAP keeps each encoded certificate on one line. A set also collapses duplicate
            // signers.
            String base64Signature = Base64.encodeToString(signature.toByteArray(), Base64.NO_WRAP);
            signingCert.add(base64Signature);
        }
        return signingCert;
    }
}
