/*
 * Lazily created singleton that requests and abandons transient audio focus for the app and
 * reports focus events as metrics through MetricsHelper. A single listener, built in the
 * constructor and attached to every request, handles every kind of focus loss. It pauses playback,
 * unless playback is already paused or a call is starting, and cancels the current interaction.
 * focusRequestResult tracks whether focus is held, so a repeat request, or a release without a
 * grant, returns false without calling AudioManager. Loss timestamps feed two metrics: the latency
 * until the last assistant audio output stops, and a count of focus requests made within one
 * second of a loss or abandon.
 */
package com.amazon.dee.alexaonwearos.hardware;

import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.support.v4.media.session.PlaybackStateCompat;

import com.amazon.dee.alexaonwearos.AlexaMediaBrowserServiceCompat;
import com.amazon.dee.alexaonwearos.AlexaOnWearOSApplication;
import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.connectivity.XAppRunner;
import com.amazon.dee.alexaonwearos.constants.MetricsConstants;
import com.amazon.dee.alexaonwearos.logging.JNILog;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.utils.MetricsHelper;

import java.time.Duration;
import java.time.Instant;

public final class SpeakerFocusManager {
    private static final String TAG = SpeakerFocusManager.class.getSimpleName();
    /**
     * Replaced on every request attempt, and releaseAudioFocus abandons whichever request is
     * stored here.
     */
    private static AudioFocusRequest focusRequest;
    /**
     * Reset to FAILED only by a successful abandon. The listener never touches it, so it stays
     * GRANTED after a focus loss.
     */
    private static int focusRequestResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
    private static AudioManager audioManager;
    private static AudioManager.OnAudioFocusChangeListener focusChangeListener;
    /**
     * Static so that setCallBeingInitiated works without an instance. While true, a focus loss
     * doesn't pause playback.
     */
    private static boolean callBeingInitiated = false;
    /**
     * Set on each focus loss and cleared once its latency is recorded, so only the first output
     * stop after a loss produces a sample.
     */
    private static Instant focusLossTime;
    /**
     * Stamped on both focus loss and abandon and never cleared. The next request is compared
     * against it to count requests made soon after.
     */
    private Instant lastFocusLossTimeForUpcomingFocusGain;
    private static SpeakerFocusManager instance;

    private SpeakerFocusManager() {
        // Installs the JNI-backed logger before the listener or any method logs.
        Log.setLogger(JNILog.getInstance());
        // The application's manager, as the service can build this before any activity exists.
        audioManager = AlexaOnWearOSApplication.getContext().getSystemService(AudioManager.class);
        focusChangeListener = focusChange -> {
            switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                setFocusLossTime();
                Log.debug(TAG, "Focus lost to external application");
                // Pauses through MainActivity's client media controller unless playback is already
                // paused or a call is being set up.
                if (AlexaMediaBrowserServiceCompat.getCurrentPlaybackState() != PlaybackStateCompat.STATE_PAUSED && !callBeingInitiated) {
                    MainActivity.getClientMediaController().getTransportControls().pause();
                }
                // Cancel ongoing interactions when media interruptions are received.
                XAppRunner.getInstance().sendCancelAlexaInteractionMessage();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.debug(TAG, "Focus gained successfully");
                break;
            // Any other focus-change value is ignored.
            default:
            }
        };
    }

    /**
     * The first call builds the instance, which also fetches the AudioManager and creates the
     * listener shared by all later requests.
     */
    public static SpeakerFocusManager getInstance() {
        if (null != instance) {
            return instance;
        }

        instance = new SpeakerFocusManager();
        return instance;
    }

    /**
     * Returns true only when this call newly obtains focus. An existing grant returns false
     * without a new request. A denial, or a missing AudioManager, records a failed-request metric.
     * Delayed gain is not accepted, so the result is either granted or failed.
     */
    public boolean requestTransientAudioFocus() {
        if (focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.debug(TAG, "Focus already acquired by the application");
            return false;
        }
        Log.debug(TAG, "Requesting transient focus gain through " +
                                  "SpeakerFocusManager");
        focusRequest =
                buildNewFocusRequest(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, false);
        focusRequestResult = getAudioFocusRequestResult();
        if (focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            recordFocusAPIResultCloudWatch(
                    MetricsConstants.MetricName.AUDIO_FOCUS_REQUEST_RESULT,
                    true);
            Log.debug(TAG, "Audio focus has been granted");
            return true;
        } else {
            recordFocusAPIResultCloudWatch(
                    MetricsConstants.MetricName.AUDIO_FOCUS_REQUEST_RESULT,
                    false);
            Log.debug(TAG, "Audio focus has not been granted");
            return false;
        }
    }

    /**
     * Returns true only when a held grant is abandoned, which also resets focusRequestResult so
     * the next request goes to AudioManager again. A failed abandon leaves the state at GRANTED.
     */
    public boolean releaseAudioFocus() {
        if (focusRequestResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.debug(TAG, "Focus is not held by the Android application");
            return false;
        }
        if (abandonAudioFocus()  == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            recordFocusAPIResultCloudWatch(
                    MetricsConstants.MetricName.AUDIO_FOCUS_ABANDONMENT_RESULT,
                    true);
            Log.debug(TAG, "Focus released through SpeakerFocusManager");
            focusRequestResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
            return true;
        } else {
            recordFocusAPIResultCloudWatch(
                    MetricsConstants.MetricName.AUDIO_FOCUS_ABANDONMENT_RESULT,
                    false);
            Log.debug(TAG, "Focus release failed from SpeakerFocusManager");
            return false;
        }
    }

    /**
     * Every request is wired to the one shared listener, so all losses reach the same
     * pause-and-cancel handling.
     */
    protected AudioFocusRequest buildNewFocusRequest(int focusGain,
                                                     boolean acceptsDelayedFocusGain) {
        return new AudioFocusRequest.Builder(focusGain)
                .setAcceptsDelayedFocusGain(acceptsDelayedFocusGain)
                .setOnAudioFocusChangeListener(focusChangeListener)
                .build();
    }

    /**
     * Checks for a quick re-request before asking for focus; with no AudioManager the request
     * counts as failed.
     */
    protected int getAudioFocusRequestResult() {
        if (null != audioManager) {
            recordFocusRequestAfterFocusLoss();
            return audioManager.requestAudioFocus(focusRequest);
        }

        return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
    }

    /**
     * Stamps the abandon time first, so a request made within 1000 ms of this abandon gets counted
     * by recordFocusRequestAfterFocusLoss.
     */
    protected int abandonAudioFocus() {
        if (null != audioManager) {
            setFocusLossTimeForUpcomingFocusGain();
            return audioManager.abandonAudioFocusRequest(focusRequest);
        }

        return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
    }

    public static void setCallBeingInitiated(boolean state) { callBeingInitiated = state; }

    /**
     * Stamps both loss times: the static one feeds the halt latency and the instance one feeds the
     * re-request count.
     */
    private void setFocusLossTime() {
        focusLossTime = Instant.now();
        setFocusLossTimeForUpcomingFocusGain();
    }

    /**
     * Records latency only when a focus loss is still pending; otherwise it does nothing.
     */
    public static void notifyLastPlayingAlexaAudioOutputStopped() {
        recordAlexaInteractionHaltLatencyOnFocusLoss();
    }

    private static void recordAlexaInteractionHaltLatencyOnFocusLoss() {
        if (null != focusLossTime) {
            // Example: a loss at t and output stopping at t + 350 ms records 350. Clearing
            // focusLossTime afterwards stops a later stop from reporting again. The loss count is
            // incremented only here, so a loss with no following output stop isn't counted.
            long alexaHaltLatencyMilliSeconds =
                    Duration.between(focusLossTime, Instant.now()).toMillis();
            Log.debug(TAG, "Metric Alexa focus loss latency is: " + alexaHaltLatencyMilliSeconds);
            MetricsHelper.recordLatencyCloudWatch(
                    MetricsConstants.MetricName.AUDIO_FOCUS_LOSS_LATENCY,
                    MetricsConstants.MetricName.AUDIO_FOCUS_LOSS_LATENCY
                            .toString(),
                    alexaHaltLatencyMilliSeconds);
            focusLossTime = null;
            recordFocusLossCountCloudWatch();
        }
    }

    private void recordFocusAPIResultCloudWatch(MetricsConstants.MetricName metricName,
                                                boolean success) {
        // Records a single count carrying the success flag, passing the metric name's string form
        // alongside the enum.
        MetricsHelper.recordInteractionCloudWatch(metricName,
                metricName.toString(), success, MetricsConstants.DEFAULT_COUNT, MetricsConstants.Unit.COUNT);
    }

    private static void recordFocusLossCountCloudWatch() {
        MetricsHelper.recordCountCloudWatch(
                MetricsConstants.MetricName.AUDIO_FOCUS_LOSS_COUNT,
                MetricsConstants.MetricName.AUDIO_FOCUS_LOSS_COUNT.toString());
    }

    /**
     * Inclusive bound, in milliseconds, for counting a request as coming right after a focus loss
     * or abandon.
     */
    private static final int FOCUS_REQUEST_AFTER_LOSS_THRESHOLD_MILLISECONDS = 1000;

    private void setFocusLossTimeForUpcomingFocusGain() {
        lastFocusLossTimeForUpcomingFocusGain = Instant.now();
    }

    private void recordFocusRequestAfterFocusLoss() {
        if (null != lastFocusLossTimeForUpcomingFocusGain) {
            final long millisSinceFocusLoss =
                    Duration.between(lastFocusLossTimeForUpcomingFocusGain, Instant.now())
                            .toMillis();
            // Example: an abandon at t and a new request at t + 800 ms gives 800 <= 1000, so it is
            // counted; at t + 1200 ms nothing is recorded. The timestamp isn't cleared, so each of
            // several requests inside the window is counted.
            if (millisSinceFocusLoss <= FOCUS_REQUEST_AFTER_LOSS_THRESHOLD_MILLISECONDS) {
                MetricsHelper.recordCountCloudWatch(
                        MetricsConstants.MetricName.AUDIO_FOCUS_REQUEST_IMMEDIATELY_AFTER_LOSS_COUNT,
                        MetricsConstants.MetricName.AUDIO_FOCUS_REQUEST_IMMEDIATELY_AFTER_LOSS_COUNT.toString());
            }
        }
    }
}
