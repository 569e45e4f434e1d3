package com.amazon.dee.alexaonwearos.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.amazon.dee.alexaonwearos.logging.Log;

/**
 * Utility class for handling Spotify media related work
 */
public class SpotifyMedia {
    private static final String TAG = SpotifyMedia.class.getSimpleName();
    private static SpotifyMedia instance;
    private Context context;
    private MediaControllerCompat mediaController;
    private MediaSessionCompat.Token sessionToken;
    private MediaBrowserCompat mediaBrowser;
    private Handler handler = new Handler(Looper.getMainLooper());

    public MediaSessionCompat.Token getSessionToken() {
        return sessionToken;
    }
    public MediaControllerCompat getMediaController() {
        return mediaController;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @return The singleton instance for SpotifyMedia
     */
    public static SpotifyMedia getInstance() {
        if (instance == null) {
            instance = new SpotifyMedia();
        }
        return instance;
    }

    /**
     * Initiate media components in the correct order
     */
    public void setUpMediaComponents() {
        Log.debug(TAG, "In setUpMediaComponents");
        if (sessionToken == null) {
            ServiceInfo serviceInfo = SpotifyHelper.findServiceInfo("com.spotify.music", context.getPackageManager());
            // Without a Spotify media browser service nothing is set up, and mediaController stays
            // as it was.
            if (serviceInfo == null) {
                Log.info(TAG, "Spotify package not found while initializing media components");
                return;
            }
            ComponentName componentName = new ComponentName(serviceInfo.packageName, serviceInfo.name);
            setUpMediaBrowser(componentName);
        } else {
            setUpMediaController();
        }
    }

    private final MediaBrowserCompat.ConnectionCallback mediaBrowserCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            Log.info(TAG, "MediaBrowser successfully connected");
            // The controller can only be built once connected, because the session token comes
            // from the connected browser.
            setUpMediaController();
        }
        @Override
        public void onConnectionSuspended() {
            Log.info(TAG, "MediaBrowser connection suspended");
            // currently no additional action is required for connection suspension
        }
        @Override
        public void onConnectionFailed() {
            Log.info(TAG, "MediaBrowser connection failed");
            // currently no additional action is required for connection failure
        }
    };

    private final MediaControllerCompat.Callback mediaControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onSessionDestroyed() {
            // Clearing the token makes the next setUpMediaComponents call reconnect the browser
            // instead of reusing a dead session.
            sessionToken = null; // Reset sessionToken
            // MediaSession has been destroyed, disconnect the browser on the main thread
            handler.post(() -> {
                if (mediaBrowser != null && mediaBrowser.isConnected()) {
                    mediaBrowser.disconnect();
                }
            });
            Log.info(TAG, "MediaSession has been released");
        }
    };

    /**
     * Setup MediaBrowser with given component name
     * @param componentName the component name of the MediaBrowser Service
     */
    private void setUpMediaBrowser(ComponentName componentName) {
        Log.debug(TAG, "In setUpMediaBrowser");
        try {
            // The browser is created and connected on the main looper so its callbacks arrive
            // there. Exceptions thrown inside the posted block are not caught here.
            handler.post(() -> {
                mediaBrowser = new MediaBrowserCompat(context, componentName, mediaBrowserCallback, null);
                mediaBrowser.connect();
            });
        } catch (Exception e) {
            Log.error(TAG, "Failed to connect to MediaBrowser: " + e.getMessage());
        }
    }

    /**
     * Create and register callback for MediaController
     * The MediaController is created on the main looper through the handler.
     */
    private void setUpMediaController() {
        Log.debug(TAG, "In setUpMediaController");

        try {
            // Runs on the main looper, after any pending browser setup posted earlier on the same
            // handler.
            handler.post(() -> {
                // if session token is null, MediaBrowser should be connected and get the token from active MediaSession
                if (sessionToken == null) {
                    // This happens when the token was cleared and the browser has not reconnected;
                    // nothing is built until onConnected calls back.
                    if (mediaBrowser == null || !mediaBrowser.isConnected()) {
                        Log.error(TAG, "Failed to create MediaController as MediaBrowser is not ready yet");
                        return;
                    }
                    sessionToken = mediaBrowser.getSessionToken();
                }
                // create controller and register callbacks to receive updates on playback state and metadata (track info) changes
                mediaController = new MediaControllerCompat(context, sessionToken);
                // Registering the callback is what lets onSessionDestroyed clear the token when
                // Spotify releases its session.
                mediaController.registerCallback(mediaControllerCallback);

                // Force onPlaybackStateChanged and onMetadataChanged to be triggered for new MediaControllerCompat registration
                mediaControllerCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
                mediaControllerCallback.onMetadataChanged(mediaController.getMetadata());

                Log.info(TAG, "MediaController connected successfully");
            });
        } catch (Exception e) {
            Log.error(TAG, "Failed to create MediaController: " + e.getMessage());
        }
    }
}
