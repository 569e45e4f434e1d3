/*
 * Captures mono 16-bit PCM from the microphone and hands each filled buffer to AudioInDAL on a
 * background thread. doStartStreamingMicrophoneData checks the permission, then lazily builds one
 * AudioRecord and a NoiseSuppressor. It sets the shared streaming flag, starts recording and
 * launches a MicrophoneStreamer that loops while the flag stays set. doStopStreamingMicrophoneData
 * clears the flag, stops the recorder and releases the suppressor, which lets the loop end after
 * its current read. The streaming flag and the audioData buffer are shared between the caller's
 * thread and the recording thread.
 */
package com.amazon.dee.alexaonwearos.hardware;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.NoiseSuppressor;

import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.constants.MetricsConstants;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.AudioInDAL;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.utils.MetricsHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class AndroidMicrophone {
    private static final String TAG = AndroidMicrophone.class.getSimpleName();
    /**
     * Replaced after every successful send, so the next read fills a fresh array rather than the
     * one just passed to AudioInDAL.
     */
    private short[] audioData = new short[BUFFER_SIZE];
    /**
     * Written by start and stop and read by the recording thread on every loop pass; being atomic,
     * a change is seen across threads.
     */
    private final AtomicBoolean streaming = new AtomicBoolean(false);
    private Thread recordingThread = null;
    private String[] requiredPermissions = {Manifest.permission.RECORD_AUDIO};

    // Constants
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * getMinBufferSize reports a byte count; it is scaled by BUFFER_SIZE_FACTOR and computed once,
     * when the class loads.
     */
    private static final int BUFFER_SIZE =
            Constants.BUFFER_SIZE_FACTOR * AudioRecord.getMinBufferSize(Constants.SAMPLING_RATE_IN_HZ, CHANNEL_CONFIG, AUDIO_FORMAT);
    private NoiseSuppressor noiseSuppressor;

    /**
     * Body of the recording thread. It reads into and swaps the outer instance's shared audioData
     * field rather than a buffer of its own.
     */
    protected class MicrophoneStreamer implements Runnable{

        private AudioRecord recorder;
        public MicrophoneStreamer(AudioRecord recorderMic) {
            // Rejecting null here makes construction fail before any thread is started, rather
            // than inside run().
            if (recorderMic == null) {
                throw new NullPointerException("recorder is marked non-null but is null");
            }
            this.recorder = recorderMic;
        }
        public AudioRecord getRecorder() {
            return this.recorder;
        }
        public void setRecorder(AudioRecord recorder) {
            this.recorder = recorder;
        }
        @Override
        public void run() {
            Log.info(TAG, "Starting recording of thread");
            // Re-checks the shared flag on each pass. Once stop clears it, the loop ends after the
            // current blocking read returns.
            while (isStreaming()) {
                Log.debug(TAG, String.valueOf(BUFFER_SIZE));
                int read = getRecorder().read(audioData, 0, BUFFER_SIZE);
                // Zero or negative results, which AudioRecord uses for error codes, are skipped
                // and the loop simply reads again.
                if (read > 0) {
                    try {
                        AudioInDAL.getInstance().sendAudioData(audioData);
                        audioData = new short[BUFFER_SIZE];
                    } catch (Exception e) {
                        Log.debug(TAG, "failed while streaming");
                        MetricsHelper.recordAlexaAvailable(false, MetricsConstants.Reason.MIC_FAILED);
                    }
                }
            }
        }
    }
    private AudioRecord recorder = null;

    public void doStartStreamingMicrophoneData() {
        Log.info(TAG, "Start streaming microphone data");
        // The recorder is created once and reused across start and stop cycles; stopping never
        // releases it. One that could not be initialized is released, so the next start builds a
        // new one.
        if (recorder == null) {
            if (validateRequiredPermissionsAvailable()) {
                try {
                    recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, Constants.SAMPLING_RATE_IN_HZ, CHANNEL_CONFIG,
                            AUDIO_FORMAT, BUFFER_SIZE);
                    noiseSuppressor = NoiseSuppressor.create(recorder.getAudioSessionId());
                    Log.d(TAG,
                            "Is noise suppressor available: " +
                                    NoiseSuppressor.isAvailable());
                } catch (RuntimeException e) {
                    // If the constructor threw, recorder stays null and the check below takes the
                    // error branch and records the metric. If NoiseSuppressor.create threw
                    // instead, the recorder is kept.
                    Log.error(TAG, "Recorder initialization failed: " + e);
                }

            } else {
                Log.error(TAG, "Audio record permission not acquired");
                return;
            }
        }
        Log.debug(TAG, "Recorder state: " + (recorder == null ? null : recorder.getState()));
        // Any recorder whose state is not STATE_UNINITIALIZED is treated as ready to record.
        if (recorder != null && recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
            streaming.set(true);
            // Stop releases the suppressor but keeps the recorder, so a restart on the reused
            // recorder creates a new suppressor here.
            if (noiseSuppressor == null) {
                noiseSuppressor = NoiseSuppressor.create(recorder.getAudioSessionId());
            }
            recorder.startRecording();
            // A new thread is made on each start. The previous thread is only dropped by stop and
            // is never joined.
            recordingThread = new Thread(new MicrophoneStreamer(recorder), "Recording Thread");
            recordingThread.start();
        } else {
            Log.error(TAG, "Error in audio recorder initialization");
            MetricsHelper.recordAlexaAvailable(false, MetricsConstants.Reason.AUDIO_RECORDER_ISSUE);
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }

    public boolean isStreaming() {
        return streaming.get();
    }

    public void doStopStreamingMicrophoneData() {
        Log.info(TAG, "Stop streaming microphone data");
        // The speech end time is recorded even when no recorder was ever created.
        MetricsHelper.setSpeechEndTime();
        if (recorder == null) {
            return;
        }
        // Clearing the flag lets the recording thread leave its loop; the recorder itself is kept
        // for the next start.
        streaming.set(false);
        if (recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
            recorder.stop();
        }

        // Release the noise suppressor; the next start creates a new one
        if (noiseSuppressor != null) {
            noiseSuppressor.release();
            noiseSuppressor = null;
        }

        // The reference is dropped without joining, so the old loop may still be finishing its
        // last read when a new start begins.
        recordingThread = null;
    }

    /**
     * Delegates to MainActivity with the microphone request code; only RECORD_AUDIO is required.
     */
    public boolean validateRequiredPermissionsAvailable() {
        return MainActivity.validatePermissionsAvailable(requiredPermissions, Constants.ANDROID_MICROPHONE_PERMISSIONS_CODE);
    }
}
