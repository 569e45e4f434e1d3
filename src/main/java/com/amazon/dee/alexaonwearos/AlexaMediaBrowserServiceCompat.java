/*
 * Runs a media browser service with one media session whose transport controls (play, pause, next,
 * previous, stop) become JSON events sent to a native service through ComponentRouter, while a
 * foreground media notification mirrors the paused or playing state. onCreate builds the reusable
 * event message, the notification tap intent and the session, publishes the session token and
 * installs the callback. On play, the callback registers a call-state listener so a phone call
 * pauses playback and the end of that call resumes it. Static flags shared with other classes
 * decide whether an action was driven by a cloud directive, in which case no event is sent, or by
 * the user. Button presses also store a press time and type, which
 * notifyMSPPlaybackStateUpdatedFromCloud later matches against the reported state to record a
 * response latency.
 */
package com.amazon.dee.alexaonwearos;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.constants.MetricsConstants;
import com.amazon.dee.alexaonwearos.hardware.SpeakerFocusManager;
import com.amazon.dee.alexaonwearos.messages.MessageParser;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.pojos.NativeServiceMessage;
import com.amazon.dee.alexaonwearos.utils.IdGenerator;
import com.amazon.dee.alexaonwearos.utils.MetricsHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

public class AlexaMediaBrowserServiceCompat extends MediaBrowserServiceCompat {
    private static final String TAG = AlexaMediaBrowserServiceCompat.class.getSimpleName();
    /**
     * Static so that getCurrentPlaybackState can read it without an instance; it stays null until
     * onCreate runs, and until then that method reports paused.
     */
    private static MediaSessionCompat mediaSession;
    /**
     * When true, the next onPlay or onPause sends no play or pause event and only resets the flag.
     * The call listener clears it on every call-state change, so a pause caused by a call is
     * always sent to the player.
     */
    private static boolean xAppStateChangeDirectiveReceived = false;
    /**
     * Read each time getNotification builds a notification, so a new title shows on the next post,
     * not at once.
     */
    private static String metaDataContentTitle = "Alexa Music Playback";
    private static String metaDataContentArtist = "";

    private PendingIntent notificationPendingIntent;
    private NotificationChannel mspChannel;

    /**
     * Built lazily by getPlaybackStateCompat and then reused for every paused or playing update.
     */
    private PlaybackStateCompat pausedState;
    private PlaybackStateCompat playingState;

    private Intent playbackControllerServiceIntent;
    /**
     * One message object is reused for every event; updateAlexaAudioPlayerState overwrites its
     * payload, timestamp and id before each send.
     */
    private NativeServiceMessage alexaAudioPlayerStateMessage;

    private TelecomManager telecomManager;

    /**
     * Cleared whenever a call pauses playback. When the call ends, true makes the resume set the
     * music-expected flag and send a play event; false makes the resume count as a directive, so
     * no play event is sent.
     */
    private static boolean stoppedMessageReceived = false;

    public static void setXAppStateChangeDirectiveReceived(boolean state) {
        xAppStateChangeDirectiveReceived = state;
    }

    public static void setMetaDataContentTitle(String title) {
        metaDataContentTitle = title;
    }

    public static void setMetaDataContentArtist(String artist) {
        metaDataContentArtist = artist;
    }

    public static void setStoppedMessageReceived(boolean state) {
        stoppedMessageReceived = state;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "AlexaMediaBrowserService created");
        // Targets this same service; onPlay passes it to startService, which makes this a started
        // service that stopSelf in onStop can end.
        playbackControllerServiceIntent = getAlexaMediaBrowserServiceIntent();
        playbackControllerServiceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Name and objective are set once here; only the payload, timestamp and id change per
        // event.
        alexaAudioPlayerStateMessage = getNativeServiceMessage();
        alexaAudioPlayerStateMessage.setName("WebPlaybackControllerEvent");
        alexaAudioPlayerStateMessage.setObjective("event");
        // Tapping the notification opens the app's launch activity; the intent never changes, so
        // it can be immutable.
        notificationPendingIntent = PendingIntent.getActivity(
                getContext(),
                Constants.PendingIntentRequestCode.ALEXA_MEDIA_BROWSER_SERVICE.toInt(),
                getContext().getPackageManager().getLaunchIntentForPackage(getContext()
                    .getApplicationInfo().packageName),
                PendingIntent.FLAG_IMMUTABLE);
        // Start a new MediaSession
        mediaSession = allocateNewMediaSession();
        // Set varying actions for the MediaBrowserService
        mediaSession.setPlaybackState(getPlaybackStateCompat(true));

        // Enable callbacks from MediaButtons and TransportControls
        mediaSession.setActive(true);
        // The token comes from the session, so it can only be published after the session exists;
        // clients connecting through onGetRoot use it to reach the session.
        setSessionToken(mediaSession.getSessionToken());
        // Set the callbacks for the MediaSession
        mediaSession.setCallback(defineAndFetchCallbackObject());
    }

    /**
     * Returns a new callback with its own call-state tracking; it is protected, so a subclass can
     * supply a different callback.
     */
    protected MediaSessionCompat.Callback defineAndFetchCallbackObject() {
        return new MediaSessionCompat.Callback() {
            private PhoneStateListener phoneStateListener;
            private TelephonyManager telephonyManager;
            // Set by the call listener so the onPause it triggers skips unregistering the listener
            // and the in-call early return; onPause clears it again.
            private boolean onPauseCalledFromPhoneCallListener = false;
            // Set on RINGING so that the OFFHOOK that follows when the call is answered does not
            // pause a second time.
            private boolean onPauseAlreadyCalledFromCallStateRingingCondition = false;
            // Set when a call paused playback, so that only the end of that call resumes it (and
            // not the current IDLE state reported again on every listen from onPlay).
            private boolean pausedByCall = false;

            // Created lazily once per callback, so the same instance is passed to listen for both
            // registration and LISTEN_NONE unregistration.
            private PhoneStateListener getPhoneStateListener() {
                if (phoneStateListener == null) {
                    phoneStateListener = new PhoneStateListener() {
                        @Override
                        public void onCallStateChanged(int state, String incomingNumber) {
                            xAppStateChangeDirectiveReceived = false;

                            // Answered incoming call: RINGING pauses and sets the swallow flag,
                            // OFFHOOK clears it and returns, then IDLE resumes. Outgoing call:
                            // OFFHOOK alone pauses, then IDLE resumes.
                            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                                if (onPauseAlreadyCalledFromCallStateRingingCondition) {
                                    onPauseAlreadyCalledFromCallStateRingingCondition = false;
                                    return;
                                }
                                Log.d(TAG,"MediaBrowserService onPause() called from CALL_STATE_OFFHOOK condition within phoneStateListener");
                                setFlagsAndCallOnPause();
                            } else if (TelephonyManager.CALL_STATE_RINGING == state) {
                                Log.d(TAG,"MediaBrowserService onPause() called from CALL_STATE_RINGING condition within phoneStateListener");
                                onPauseAlreadyCalledFromCallStateRingingCondition = true;
                                setFlagsAndCallOnPause();
                            } else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
                                pausedByCall = false;
                                // A call that rang and ended unanswered leaves no OFFHOOK to swallow.
                                onPauseAlreadyCalledFromCallStateRingingCondition = false;
                                if (stoppedMessageReceived) {
                                    Log.d(TAG,"MediaBrowserService onPlay() called from phoneStateListener when stopped message received from cloud");
                                    // The directive flag stays false on this path, so the onPlay
                                    // below sends a play event. On the other path the flag is
                                    // true, so onPlay only restores the playing state and
                                    // notification.
                                    MainActivity.setMusicExpectedFlag(true);
                                } else {
                                    Log.d(TAG,"MediaBrowserService onPlay() called from phoneStateListener when stopped message not received from cloud");
                                    xAppStateChangeDirectiveReceived = true;
                                }
                                // onPlay returns early without resuming if the telecom service
                                // still reports a call.
                                onPlay();
                            }
                        }

                        private void setFlagsAndCallOnPause() {
                            onPauseCalledFromPhoneCallListener = true;
                            // pausedByCall lets the later IDLE resume playback. The stopped flag
                            // is reset so the resume counts as a directive unless a stopped
                            // message is set during the call.
                            pausedByCall = true;
                            setStoppedMessageReceived(false);
                            onPause();
                        }
                    };
                }
                return phoneStateListener;
            }

            @Override
            public void onPlay() {
                super.onPlay();
                //Don't allow playback to continue if we are in a call
                if (getTelecomManager().isInCall()) {
                    return;
                }

                // The channel must exist before startForeground posts a notification on it;
                // creating it again with the same ID does not add a second channel.
                createNotificationChannel();
                telephonyManager = (TelephonyManager) getContext().getSystemService(
                        Context.TELEPHONY_SERVICE);
                // The listener is registered on every play, and this is how incoming calls reach
                // the pause logic above.
                telephonyManager.listen(getPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
                getContext().startService(playbackControllerServiceIntent);
                mediaSession.setPlaybackState(getPlaybackStateCompat(false));
                // Uses the same ID as the paused-state notify in onPause, so both post one
                // notification that switches between play and pause.
                startForeground(Constants.MSP_NOTIFICATION_ID, getNotification());

                // A user press clears the thinking flag, records the press for latency and sends
                // play. A directive-driven play only resets the flag.
                if (!xAppStateChangeDirectiveReceived) {
                    MessageParser.setReceivedThinkingStateChangedMessage(false);
                    recordMediaControlsButtonPress(MetricsConstants.MetricName.MSP_PLAY_BUTTON_PRESS, Constants.MediaControlsButtonType.PLAY);
                    Log.d(TAG, "Starting Audio player output");
                    updateAlexaAudioPlayerState("{\"name\":\"play\"}");
                } else {
                    Log.d(TAG, "Audio player output started");
                    setXAppStateChangeDirectiveReceived(false);
                }
            }

            @Override
            public void onPause() {
                super.onPause();

                // A user pause stops listening for calls and tells the router the MSP is no longer
                // playing. A pause from the call listener keeps the listener so that the call's
                // IDLE can resume playback.
                if (!onPauseCalledFromPhoneCallListener) {
                    telephonyManager = (TelephonyManager) getContext().getSystemService(
                            Context.TELEPHONY_SERVICE);
                    telephonyManager.listen(getPhoneStateListener(), PhoneStateListener.LISTEN_NONE);

                    ComponentRouter.getInstance().trigger("UpdateMSPPlaybackState", false);

                    // If in a call, keep notification hidden and return
                    if (getTelecomManager().isInCall()) {
                        return;
                    }
                }
                // Cleared here so the next user pause takes the full path above.
                onPauseCalledFromPhoneCallListener = false;

                mediaSession.setPlaybackState(getPlaybackStateCompat(true));
                // Reposts under the same ID, so the shown notification now offers play instead of
                // pause.
                getNotificationManager().notify(Constants.MSP_NOTIFICATION_ID, getNotification());
                SpeakerFocusManager.getInstance().releaseAudioFocus();

                // Unlike onPlay, the directive flag is cleared below in both branches.
                if (!xAppStateChangeDirectiveReceived) {
                    MessageParser.setReceivedThinkingStateChangedMessage(false);
                    recordMediaControlsButtonPress(MetricsConstants.MetricName.MSP_PAUSE_BUTTON_PRESS, Constants.MediaControlsButtonType.PAUSE);
                    Log.d(TAG, "Pausing Audio player output");
                    updateAlexaAudioPlayerState("{\"name\":\"pause\"}");
                }
                Log.d(TAG, "Audio player output paused");
                setXAppStateChangeDirectiveReceived(false);
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                //Don't allow playback to continue if we are in a call
                if (getTelecomManager().isInCall()) {
                    return;
                }

                Log.d(TAG, "Navigating to the next track on Audio player");
                // Must run before the event is sent so that stoppedMSPStateExpectedFromCloud
                // reflects the state at the moment of the press.
                updateMessageParserAndMediaBrowserServiceFlags();
                updateAlexaAudioPlayerState("{\"name\":\"next\"}");
                // The press time is taken after the event is sent, so the measured latency starts
                // here.
                recordMediaControlsButtonPress(MetricsConstants.MetricName.MSP_NEXT_BUTTON_PRESS, Constants.MediaControlsButtonType.NEXT);
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                //Don't allow playback to continue if we are in a call
                if (getTelecomManager().isInCall()) {
                    return;
                }

                Log.d(TAG, "Navigating to the previous track on Audio player");
                updateMessageParserAndMediaBrowserServiceFlags();
                updateAlexaAudioPlayerState("{\"name\":\"previous\"}");
                recordMediaControlsButtonPress(MetricsConstants.MetricName.MSP_PREVIOUS_BUTTON_PRESS, Constants.MediaControlsButtonType.PREVIOUS);
            }

            @Override
            public void onStop() {
                super.onStop();

                Log.d(TAG, "Stopping service and audio player output");
                // Sends a pause event, not a stop event, before the session is released.
                updateAlexaAudioPlayerState("{\"name\":\"pause\"}");
                // The session is released, the call listener unregistered and the service stops.
                // The static reference still points at the released session afterwards.
                mediaSession.release();
                telephonyManager = (TelephonyManager) getContext().getSystemService(
                        Context.TELEPHONY_SERVICE);
                telephonyManager.listen(getPhoneStateListener(), PhoneStateListener.LISTEN_NONE);
                stopSelf();
            }
        };
    }

    /**
     * Looked up once and cached; the call checks in the transport handlers go through it.
     */
    protected TelecomManager getTelecomManager() {
        if (telecomManager == null) {
            telecomManager = (TelecomManager)
                    getContext().getSystemService(Context.TELECOM_SERVICE);
        }
        return telecomManager;
    }

    /**
     * Both states are built once and cached. The paused state offers play at speed 0, the playing
     * state offers pause at speed 1. Next, previous and stop are always offered, and the position
     * is always unknown.
     */
    protected PlaybackStateCompat getPlaybackStateCompat(boolean isPaused) {
        // Actions common to both states. For example, the paused state offers next, previous, stop
        // and play.
        long supportedCommands = PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_STOP;
        if (isPaused) {
            if (pausedState == null) {
                pausedState = new PlaybackStateCompat.Builder().setActions(
                        supportedCommands | PlaybackStateCompat.ACTION_PLAY).setState(
                        PlaybackStateCompat.STATE_PAUSED,
                        PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, Constants.MSP_PAUSED_PLAYBACK_SPEED)
                        .build();
            }
            return pausedState;
        } else {
            if (playingState == null) {
                playingState = new PlaybackStateCompat.Builder().setActions(
                        supportedCommands | PlaybackStateCompat.ACTION_PAUSE).setState(
                        PlaybackStateCompat.STATE_PLAYING,
                        PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, Constants.MSP_PLAYING_PLAYBACK_SPEED).build();
            }
            return playingState;
        }
    }

    /**
     * Built fresh on each call from the current static title and artist. Dismissing it fires a
     * stop media-button intent, and the media style links it to the session's controls.
     */
    protected Notification getNotification() {
        return getNotificationCompatBuilder()
                .setContentTitle(metaDataContentTitle)
                .setContentText(metaDataContentArtist)
                .setSmallIcon(R.drawable.ic_alexa_talk_bubble_button)
                .setContentIntent(notificationPendingIntent)
                .setDeleteIntent(
                        MediaButtonReceiver.buildMediaButtonPendingIntent(getContext(),
                                PlaybackStateCompat.ACTION_STOP))
                .setStyle(new NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken()))
                .build();
    }

    protected androidx.core.app.NotificationCompat.Builder getNotificationCompatBuilder() {
        // The channel ID must match the one used in getNotificationChannel, or the notification
        // would target a channel that was never created.
        return new androidx.core.app.NotificationCompat.Builder(getContext(), "AlexaMSPChannel");
    }

    protected void updateAlexaAudioPlayerState(String event) {
        // The event must be a JSON object string, such as the literals the callback passes;
        // anything else makes getAsJsonObject throw.
        JsonObject payload = new JsonParser().parse(event).getAsJsonObject();
        alexaAudioPlayerStateMessage.setPayload(payload);
        alexaAudioPlayerStateMessage.setTimestamp(System.currentTimeMillis());
        // A fresh id and the current time are set for each send, so each event can be told apart
        // even though the message object is reused.
        alexaAudioPlayerStateMessage.setId(IdGenerator.getId());
        ComponentRouter.getInstance().sendMessageToNativeService(alexaAudioPlayerStateMessage);
    }

    // Set the current browsing context - the MediaBrowserServiceCompat requires an
    // override for onGetRoot and onLoadChildren. These can be left empty.
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid,
                                 Bundle rootHints) {
        // Only this app's own package gets a root; any other client gets null, and the framework
        // then refuses its connection.
        if (clientPackageName.equals(getContext().getApplicationInfo().packageName)) {
            return new BrowserRoot("Empty root ID", null);
        }
        return null;
    }

    @Override
    public void onLoadChildren(String parentId,
                               Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The only root has no children, so the result sent for it is null.
        if (parentId.equals("Empty root ID")) {
            result.sendResult(null);
        }
    }

    /**
     * Get the intent for starting AlexaMediaBrowserService
     *
     * @return the intent
     */
    protected Intent getAlexaMediaBrowserServiceIntent() {
        return new Intent(getContext(), AlexaMediaBrowserServiceCompat.class);
    }

    /**
     * Get a new NativeServiceMessage object.
     *
     * @return a new NativeServiceMessage
     */
    protected NativeServiceMessage getNativeServiceMessage() {
        return new NativeServiceMessage();
    }

    /**
     * Get a new MediaSession object.
     *
     * @return a new MediaSession
     */
    protected MediaSessionCompat allocateNewMediaSession() {
        // Protected so that a subclass can supply the session; onCreate stores the result in the
        // static field.
        return new MediaSessionCompat(getContext(), "AlexaMediaSession");
    }

    /**
     * Static latency state links the instance that records a press to the static callback that
     * later receives the cloud state.
     */
    private static String currentMSPName;
    private static Instant mediaControlsButtonPressTime;
    private static Constants.MediaControlsButtonType mediaControlsButtonType;

    public static void setCurrentMSPName(String name) {
        // All whitespace is stripped, so "My Player" becomes "MyPlayer"; a null name throws.
        currentMSPName = name.replaceAll("\\s", "");
    }

    /**
     * The press time and type are stored even when the MSP name is unknown, but the count metric
     * is recorded only when the name is set.
     */
    private void recordMediaControlsButtonPress(MetricsConstants.MetricName mediaControlsButtonActionMetric, Constants.MediaControlsButtonType mediaControlsButtonActionType) {
        setMediaControlsButtonPressTime();
        if (currentMSPName != null) {
            MetricsHelper.recordCountCloudWatch(mediaControlsButtonActionMetric, currentMSPName);
        }
        setMediaControlsButtonType(mediaControlsButtonActionType);
    }

    private void setMediaControlsButtonPressTime() {
        mediaControlsButtonPressTime = Instant.now();
    }

    private void setMediaControlsButtonType(Constants.MediaControlsButtonType type) {
        mediaControlsButtonType = type;
    }

    private static void captureMSPResponseLatency(String currentState) {
        // Nothing to measure if no MSP button press (Play/Pause/Next/Previous) is pending or the MSP name is unknown
        boolean isAnyInstanceVariableNull = checkIfAnyInstanceVariableIsNull();
        if (isAnyInstanceVariableNull) {
            // We must nullify the button press time and type to avoid incorrect metrics, because instance variables for these two correspond
            // to only one button press followed by a corresponding asynchronous state update from the cloud (for play/pause) or no updates (for next/previous)
            nullifyButtonTypeAndPressTime();
            return;
        }
        // Any reported state clears a pending play or pause press. For example, a PLAY press
        // followed by a STOPPED report records nothing and discards the press, while a PLAYING
        // report records the latency.
        switch (mediaControlsButtonType) {
            case PLAY:
                if ("PLAYING".equals(currentState)) {
                    captureLatencyHelperFunction(Constants.MediaControlsButtonType.PLAY, MetricsConstants.MetricName.MSP_PLAY_BUTTON_PRESS_RESPONSE_LATENCY);
                }
                break;
            case PAUSE:
                if ("STOPPED".equals(currentState)) {
                    captureLatencyHelperFunction(Constants.MediaControlsButtonType.PAUSE, MetricsConstants.MetricName.MSP_PAUSE_BUTTON_PRESS_RESPONSE_LATENCY);
                }
                break;
            case NEXT:
            case PREVIOUS:
                // Next while playing: the cloud reports STOPPED first, so the expected flag is
                // cleared and the press is kept, then PLAYING records the latency and the press is
                // cleared. Next while paused goes straight to PLAYING.
                if(!latencyCapturedForNextOrPreviousButtonPress(currentState)) {
                    return;
                }
                break;
            default:
                Log.d(TAG, "Invalid media controls button type passed");
        }
        // Instance variable nullification must happen on failure conditions such as invalid Media Controls Button Type
        // as well as on success codes
        nullifyButtonTypeAndPressTime();
    }

    private static boolean latencyCapturedForNextOrPreviousButtonPress(String currentState) {
        // Any other combination, such as the flag set together with a PLAYING report, returns true
        // without a metric, so the caller discards the press.
        if (stoppedMSPStateExpectedFromCloud && "STOPPED".equals(currentState)) {
            stoppedMSPStateExpectedFromCloud = false;
            return false;
        } else if (!stoppedMSPStateExpectedFromCloud && "PLAYING".equals(currentState)) {
            if (mediaControlsButtonType == Constants.MediaControlsButtonType.NEXT) {
                captureLatencyHelperFunction(Constants.MediaControlsButtonType.NEXT, MetricsConstants.MetricName.MSP_NEXT_BUTTON_PRESS_RESPONSE_LATENCY);
            } else if (mediaControlsButtonType == Constants.MediaControlsButtonType.PREVIOUS) {
                captureLatencyHelperFunction(Constants.MediaControlsButtonType.PREVIOUS, MetricsConstants.MetricName.MSP_PREVIOUS_BUTTON_PRESS_RESPONSE_LATENCY);
            }
        }
        // Returning false above keeps the press time and type for the playing state that follows the expected stop
        return true;
    }

    private static void captureLatencyHelperFunction(Constants.MediaControlsButtonType type, MetricsConstants.MetricName latencyMetricName) {
        // Measures from the stored press time to now; for example, a press followed 350 ms later
        // by the matching state gives 350.
        long latencyInMilliseconds = Duration.between(mediaControlsButtonPressTime, Instant.now()).toMillis();
        Log.d(TAG, String.join(" ", currentMSPName, type.toString(), "button press response latency is:", String.valueOf(latencyInMilliseconds)));
        MetricsHelper.recordLatencyCloudWatch(latencyMetricName, currentMSPName, latencyInMilliseconds);
    }

    // True when no button press is pending or the current MSP name is unknown
    private static boolean checkIfAnyInstanceVariableIsNull() {
        boolean isMediaControlsButtonPressTimeNull = mediaControlsButtonPressTime == null;
        boolean isMediaControlsButtonTypeNull = mediaControlsButtonType == null;
        boolean isCurrentMSPNameNull = currentMSPName == null;

        return isMediaControlsButtonPressTimeNull || isMediaControlsButtonTypeNull || isCurrentMSPNameNull;
    }

    private static void nullifyButtonTypeAndPressTime() {
        mediaControlsButtonPressTime = null;
        mediaControlsButtonType = null;
    }

    /**
     * Set by updateMessageParserAndMediaBrowserServiceFlags before a next or previous event, and
     * read when the cloud state arrives.
     */
    private static boolean stoppedMSPStateExpectedFromCloud = false;
    public static void notifyMSPPlaybackStateUpdatedFromCloud(String currentState) {
        captureMSPResponseLatency(currentState);
    }

    private void updateMessageParserAndMediaBrowserServiceFlags() {
        MessageParser.setReceivedThinkingStateChangedMessage(false);
        // States other than playing or paused leave the previous value in place.
        if (getCurrentPlaybackState() == PlaybackStateCompat.STATE_PLAYING) {
            stoppedMSPStateExpectedFromCloud = true;
        } else if (getCurrentPlaybackState() == PlaybackStateCompat.STATE_PAUSED) {
            stoppedMSPStateExpectedFromCloud = false;
        }
    }

    public static int getCurrentPlaybackState() {
        if (mediaSession == null) {
            // Without a session, paused is reported, so a next or previous press then expects no
            // STOPPED report.
            return PlaybackStateCompat.STATE_PAUSED;
        }
        return mediaSession.getController().getPlaybackState().getState();
    }

    private NotificationManager getNotificationManager() {
        return getContext().getSystemService(NotificationManager.class);
    }

    private void createNotificationChannel() {
        // Called on each play; recreating an existing channel ID only refreshes its name and
        // description.
        getNotificationManager().createNotificationChannel(getNotificationChannel());
    }

    private NotificationChannel getNotificationChannel() {
        // Built once with high importance and cached; the ID matches the one the notification
        // builder uses.
        if (mspChannel == null) {
            mspChannel = new NotificationChannel(
                    "AlexaMSPChannel",
                    getContext().getResources().getString(R.string.msp_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);

            mspChannel.setDescription(getContext().getResources().
                    getString(R.string.msp_channel_description));
        }
        return mspChannel;
    }

    /**
     * Returns the service itself; it is protected, so a subclass can substitute another context
     * for every lookup above.
     */
    protected Context getContext() {
        return this;
    }
}
