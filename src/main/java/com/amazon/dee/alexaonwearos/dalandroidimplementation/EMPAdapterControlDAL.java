/*
 * Turns media-control requests into commands on a media app, sent through the
 * MediaControllerCompat held by SpotifyMedia. Every command method except launchAndPlayOnDevice
 * first calls initializeMediaComponentsIfNull. If the controller or session token is missing, that
 * call sets them up and the method returns false without sending the command, so the request only
 * takes effect on a later call. Most commands also bring the app to the foreground with
 * launchSpotify, while the shuffle and repeat methods only set spotifyLaunchWaiting. setContext
 * must be called before any method that passes context on.
 */
package com.amazon.dee.alexaonwearos.dalandroidimplementation;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.pojos.EMPAdapterMessage;
import com.amazon.dee.alexaonwearos.utils.GsonSingleton;
import com.amazon.dee.alexaonwearos.utils.SpotifyHelper;
import com.amazon.dee.alexaonwearos.utils.SpotifyMedia;
import com.amazon.dee.alexaonwearos.utils.Utils;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractEMPAdapterControl;
import com.google.gson.JsonObject;

import java.util.Set;

public class EMPAdapterControlDAL extends AbstractEMPAdapterControl {

    private static final String TAG = EMPAdapterControlDAL.class.getSimpleName();
    private Context context;
    /**
     * Set to true by the shuffle and repeat methods instead of launching the app. This class only
     * clears it through setSpotifyLaunchWaiting, and it is read through isSpotifyLaunchWaiting.
     */
    private boolean spotifyLaunchWaiting = false;

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isSpotifyLaunchWaiting() {
        return spotifyLaunchWaiting;
    }

    public void setSpotifyLaunchWaiting(boolean spotifyLaunchWaiting) {
        this.spotifyLaunchWaiting = spotifyLaunchWaiting;
    }

    private static EMPAdapterControlDAL instance;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static EMPAdapterControlDAL getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new EMPAdapterControlDAL();
        return instance;
    }

    @Override
    protected Set<String> getValidationDataFromDevice() {
        // Returns the signing certificates of the media app, read with the stored context.
        return SpotifyHelper.getSpotifySigningCert(context);
    }

    @Override
    protected boolean launchAndPlayOnDevice(String directive) {
        // If the app is missing, opens its app store page and reports failure, and no playback is
        // attempted.
        if (!SpotifyHelper.isSpotifyInstalled(context)) {
            Utils.launchAppStoreToApp(context, "com.spotify.music");
            return false;
        }

        MediaControllerCompat mediaController = SpotifyMedia.getInstance().getMediaController();

        // Unlike the other commands, this method sets up the media components and then reads the
        // controller again in the same call, so playback can still start on the first request; the
        // controller may remain null.
        if (mediaController == null || SpotifyMedia.getInstance().getSessionToken() == null) {
            SpotifyMedia.getInstance().setUpMediaComponents();
            mediaController = SpotifyMedia.getInstance().getMediaController();
        }

        // The directive is JSON that maps to EMPAdapterMessage; its nluri and offset are combined
        // into the URI to play.
        EMPAdapterMessage adapterMessage = GsonSingleton.getInstance()
                .fromJson(directive, EMPAdapterMessage.class);
        Uri nluri= SpotifyHelper.createUri(adapterMessage.getNluri(),
                adapterMessage.getOffset());

        if (mediaController != null) {
            // A non-null (empty) bundle is always passed along with the URI.
            mediaController.getTransportControls().playFromUri(nluri, new Bundle());
            // The app is launched after the play request is sent, so it comes to the foreground
            // already playing the URI.
            SpotifyHelper.launchSpotify(context);
            return true;
        } else {
            Log.error(TAG, "Cannot play from NLURI as MediaController is null");
            // The app is still opened when the controller is missing, but false tells the caller
            // nothing was played.
            SpotifyHelper.launchSpotify(context);
            return false;
        }
    }

    /**
     * Returns true when it had to set components up, meaning the current command cannot run yet;
     * callers send their command only when this returns false.
     */
    private boolean initializeMediaComponentsIfNull() {
        if (SpotifyMedia.getInstance().getMediaController() == null
                || SpotifyMedia.getInstance().getSessionToken() == null) {
            Log.error(TAG, "Action failed as MediaSession does not exist, attempting to initialize now");
            SpotifyMedia.getInstance().setUpMediaComponents();
            return true;
        }
        return false;
    }

    @Override
    protected boolean nextTrackOnDevice(String directive) {
        SpotifyHelper.launchSpotify(context);

        if (!initializeMediaComponentsIfNull()) {
            SpotifyMedia.getInstance().getMediaController().getTransportControls().skipToNext();
            return true;
        }
        return false;
    }

    @Override
    protected boolean previousTrackOnDevice(String directive) {
        SpotifyHelper.launchSpotify(context);

        if (!initializeMediaComponentsIfNull()) {
            SpotifyMedia.getInstance().getMediaController().getTransportControls().skipToPrevious();
            return true;
        }
        return false;
    }

    @Override
    protected boolean restartCurrentTrackOnDevice(String directive) {
        SpotifyHelper.launchSpotify(context);

        if (!initializeMediaComponentsIfNull()) {
            SpotifyMedia.getInstance().getMediaController().getTransportControls().seekTo(0);
            return true;
        }
        return false;
    }

    @Override
    protected boolean setShuffleOnOnDevice(String directive) {
        // Only records that a launch is pending; the app is not launched here.
        spotifyLaunchWaiting = true;

        if (!initializeMediaComponentsIfNull()) {
            SpotifyMedia.getInstance().getMediaController().getTransportControls()
                    .setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_ALL);
            return true;
        }
        return false;
    }

    @Override
    protected boolean setShuffleOffOnDevice(String directive) {
        spotifyLaunchWaiting = true;

        if (!initializeMediaComponentsIfNull()) {
            SpotifyMedia.getInstance().getMediaController().getTransportControls()
                    .setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE);
            return true;
        }
        return false;
    }

    @Override
    protected boolean resumeOnDevice(String directive) {
        SpotifyHelper.launchSpotify(context);

        if (!initializeMediaComponentsIfNull()) {
            SpotifyMedia.getInstance().getMediaController().getTransportControls().play();
            return true;
        }
        return false;
    }

    @Override
    protected boolean pauseOnDevice(String directive) {
        SpotifyHelper.launchSpotify(context);

        if (!initializeMediaComponentsIfNull()) {
            SpotifyMedia.getInstance().getMediaController().getTransportControls().pause();
            return true;
        }
        return false;
    }

    @Override
    protected boolean stopOnDevice(String directive) {
        SpotifyHelper.launchSpotify(context);

        if (!initializeMediaComponentsIfNull()) {
            SpotifyMedia.getInstance().getMediaController().getTransportControls().stop();
            return true;
        }
        return false;
    }

    @Override
    protected boolean skipForwardOnDevice(String playbackRequestId, String seconds) {
        SpotifyHelper.launchSpotify(context);

        if (!initializeMediaComponentsIfNull()) {
            try {
                // Throws if the controller has no playback state yet; the generic catch below
                // turns that into a false result.
                long currentPosition = SpotifyMedia.getInstance().getMediaController().getPlaybackState().getPosition();
                // The position is in milliseconds, the request in seconds.
                long offset = Long.parseLong(seconds) * 1000;
                // Example: a position of 30000 ms with seconds "15" gives an offset of 15000 and
                // seeks to 45000 ms; a value such as "abc" is caught as NumberFormatException and
                // returns false.
                SpotifyMedia.getInstance().getMediaController().getTransportControls().seekTo(currentPosition + offset);
                return true;
            } catch (NumberFormatException numberFormatException) {
                Log.error(TAG, "SkipForwardOnDevice failed due to incorrect number format: " + numberFormatException);
                return false;
            } catch (Exception e) {
                Log.error(TAG, "SkipForwardOnDevice failed: " + e);
                return false;
            }
        }
        return false;
    }

    @Override
    protected boolean setRepeatAllOnDevice(String repeatRequestId) {
        spotifyLaunchWaiting = true;

        if (!initializeMediaComponentsIfNull()) {
            SpotifyMedia.getInstance().getMediaController().getTransportControls()
                    .setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
            return true;
        }
        return false;
    }

    @Override
    protected boolean setRepeatNoneOnDevice(String repeatRequestId) {
        spotifyLaunchWaiting = true;

        if (!initializeMediaComponentsIfNull()) {
            SpotifyMedia.getInstance().getMediaController().getTransportControls()
                    .setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE);
            return true;
        }
        return false;
    }

    @Override
    protected boolean setRepeatOneOnDevice(String repeatRequestId) {
        spotifyLaunchWaiting = true;

        if (!initializeMediaComponentsIfNull()) {
            SpotifyMedia.getInstance().getMediaController().getTransportControls()
                    .setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ONE);
            return true;
        }
        return false;
    }

    @Override
    protected String getPlaybackStateOnDevice(String playbackRequestId) {
        // When components had to be set up, no properties are added and the result is the empty
        // object "{}".
        JsonObject playbackState = new JsonObject();

        if (!initializeMediaComponentsIfNull()) {
            Integer mappedState;
            // Before anything is loaded the controller has no playback state or no metadata; the
            // properties that they would give are then left out.
            if (SpotifyMedia.getInstance().getMediaController().getPlaybackState() != null) {
                mappedState = SpotifyMedia.getInstance().getMediaController()
                        .getPlaybackState().getState();
                // A platform state code with no entry in PLAYBACK_STATE_MAPPING is reported as
                // "IDLE".
                playbackState.addProperty("playbackState",
                        Constants.PLAYBACK_STATE_MAPPING.getOrDefault(mappedState, "IDLE"));
                playbackState.addProperty("offsetms",
                        SpotifyMedia.getInstance().getMediaController()
                                .getPlaybackState().getPosition());
            }
            if (SpotifyMedia.getInstance().getMediaController().getMetadata() != null) {
                playbackState.addProperty("artistName", SpotifyMedia.getInstance().getMediaController()
                        .getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
                playbackState.addProperty("currentTitle", SpotifyMedia.getInstance().getMediaController()
                        .getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
                playbackState.addProperty("albumTitle", SpotifyMedia.getInstance().getMediaController()
                        .getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
                playbackState.addProperty("durationms", SpotifyMedia.getInstance().getMediaController()
                        .getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
            }
        }
        return playbackState.toString();
    }
}
