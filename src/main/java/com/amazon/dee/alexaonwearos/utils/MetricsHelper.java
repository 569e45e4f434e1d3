/*
 * Records app telemetry as metric events and sends them to the native service through the
 * component router. Each record call builds a CloudWatchExtensionFields or WearosExtensionFields
 * event. It then either hands the event to sendMetric, which builds and routes the payload on the
 * shared executor, or parks it in a static queue that sendQueuedMetrics drains later. Static
 * fields carry one voice interaction's state between calls, so the latencies depend on
 * recordInvocation, recordListeningStateLatency, setSpeechEndTime and recordUserPerceivedLatency
 * running in that order. checkAlexaFailure, the cancel calls and recordTimeOut break that
 * sequence, and separate fields track cold start, reconnection and the last network type seen.
 */
package com.amazon.dee.alexaonwearos.utils;

import androidx.annotation.NonNull;

import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.constants.MetricsConstants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.pojos.NativeServiceMessage;
import com.amazon.dee.alexaonwearos.pojos.metrics.BaseExtensionFields;
import com.amazon.dee.alexaonwearos.pojos.metrics.CloudWatchExtensionFields;
import com.amazon.dee.alexaonwearos.pojos.metrics.MetricsMessagePayload;
import com.amazon.dee.alexaonwearos.pojos.metrics.WearosExtensionFields;
import com.amazon.dee.alexaonwearos.utils.executor.ExecutorProvider;

import java.time.Duration;
import java.time.Instant;
import java.util.LinkedList;
import java.util.Queue;

public final class MetricsHelper {
    private static final String TAG = MetricsHelper.class.getSimpleName();
    /**
     * Set by recordInvocation and cleared by recordListeningStateLatency once it has measured from
     * it; null there means the listening state belongs to a follow-up turn.
     */
    private static Instant invocationTime;
    /**
     * Set by setAppLaunchTime and cleared after the cold start latency is taken or by
     * resetColdStartMetric.
     */
    private static Instant appLaunchTime;
    /**
     * Set only while listening succeeded; non-null means the user finished speaking and no
     * speaking state has been recorded yet, which checkAlexaFailure treats as Alexa not
     * responding.
     */
    private static Instant userSpeechEndTime;
    /**
     * Null before any invocation or after checkAlexaFailure; recordUserPerceivedLatency then
     * treats the turn as FROM_IDLE.
     */
    private static MetricsConstants.InvocationType invocationType;
    /**
     * Becomes SUCCESS only in recordListeningStateLatency, and CANCELED or TIMED_OUT through the
     * cancel and timeout calls; recordInvocation leaves it as it was.
     */
    private static MetricsConstants.ListeningStatus listeningStatus;
    /**
     * Keeps recordColdStartLatency to one event until resetColdStartMetric clears it.
     */
    private static boolean coldStartRecorded = false;
    private static boolean reconnectionInProgress = false;
    /**
     * Starts null, so the first recordNetworkChange with a non-null type always records.
     */
    private static Constants.NetworkType previousNetworkType;
    /**
     * Holds OOBE events until a final OOBE step flushes them; the LinkedList keeps insertion order
     * for that flush.
     */
    private static final Queue<BaseExtensionFields> METRICS_QUEUE = new LinkedList<>();

    public static boolean isReconnectionInProgress() {
        return reconnectionInProgress;
    }

    private MetricsHelper() {}

    /**
     * Builds a CloudWatch event with three dimensions: a fixed AUTO interaction type, metricData
     * as the interaction name and a fixed domain. The value goes into the latency field even when
     * the unit is COUNT.
     */
    protected static CloudWatchExtensionFields createCloudWatchExtension(MetricsConstants.MetricName metricName,
                                                                         String metricData,
                                                                         boolean isSuccess,
                                                                         int value,
                                                                         MetricsConstants.Unit unit) {
        CloudWatchExtensionFields.Dimension[] dimensions = new CloudWatchExtensionFields.Dimension[] {
                new CloudWatchExtensionFields.Dimension(MetricsConstants.DimensionName.INTERACTION_TYPE.toString(), MetricsConstants.InteractionType.AUTO.toString()),
                new CloudWatchExtensionFields.Dimension(MetricsConstants.DimensionName.INTERACTION_NAME.toString(), metricData),
                new CloudWatchExtensionFields.Dimension(MetricsConstants.DimensionName.DOMAIN.toString(), "AlexaOnWearOS")};

        return CloudWatchExtensionFields.builder()
                .api(metricName.toString())
                .latency(value)
                .isSuccess(isSuccess)
                .dimensions(dimensions)
                .units(unit.toString())
                .build();
    }

    /**
     * Builds the other event kind, with the caller's device type as the ingress point and
     * milliseconds as the time spent.
     */
    protected static WearosExtensionFields createRedshiftExtension(MetricsConstants.MetricName metricName,
                                                                   String metricData,
                                                                   int milliseconds,
                                                                   String deviceType) {
        return WearosExtensionFields.builder()
                .interactionName(metricName.toString())
                .interactionType(MetricsConstants.InteractionType.AUTO.toString())
                .additionalDetails(metricData)
                .timeSpentMs(milliseconds)
                .ingressPoint(deviceType)
                .build();
    }


    /**
     * Sends at once, but the event reaches the native service only after the executor task runs.
     */
    public static void recordInteractionCloudWatch(MetricsConstants.MetricName metricName,
                                                   String metricData,
                                                   boolean isSuccess,
                                                   int value,
                                                   MetricsConstants.Unit unit) {

        Log.debug(TAG, "in recordInteractionCloudWatch, metricName: " + metricName.toString()
                + ", metricData: " + metricData
                + ", isSuccess: " + isSuccess
                + ", value: " + value
                + ", unit: " + unit.toString());

        CloudWatchExtensionFields eventFields = createCloudWatchExtension(metricName, metricData, isSuccess, value, unit);
        sendMetric(eventFields);
    }

    protected static void recordInteractionRedshift(MetricsConstants.MetricName metricName,
                                                    String metricData,
                                                    int milliseconds) {
        Log.debug(TAG, "in recordInteractionRedshift, metricName: " + metricName.toString()
                + ", metricData: " + metricData
                + ", milliseconds: " + milliseconds);

        WearosExtensionFields eventFields = createRedshiftExtension(metricName, metricData, milliseconds, getPhoneType());
        sendMetric(eventFields);
    }

    /**
     * Builds the same event as recordInteractionCloudWatch but stores it in METRICS_QUEUE instead
     * of sending it, so it waits for sendQueuedMetrics.
     */
    protected static void queueInteractionCloudWatch(MetricsConstants.MetricName metricName,
                                                     String metricData,
                                                     boolean isSuccess,
                                                     int value,
                                                     MetricsConstants.Unit unit) {

        Log.debug(TAG, "in queueInteractionCloudWatch, metricName: " + metricName.toString()
                + ", metricData: " + metricData
                + ", isSuccess: " + isSuccess
                + ", value: " + value
                + ", unit: " + unit.toString());

        CloudWatchExtensionFields eventFields = createCloudWatchExtension(metricName, metricData, isSuccess, value, unit);
        METRICS_QUEUE.add(eventFields);
    }

    protected static void queueInteractionRedshift(MetricsConstants.MetricName metricName,
                                                   String metricData,
                                                   int milliseconds) {

        Log.debug(TAG, "in queueInteractionRedshift, metricName: " + metricName.toString()
                + ", metricData: " + metricData
                + ", milliseconds: " + milliseconds);

        WearosExtensionFields eventFields = createRedshiftExtension(metricName, metricData, milliseconds, getPhoneType());
        METRICS_QUEUE.add(eventFields);
    }

    /**
     * The long is narrowed to int, so a latency above Integer.MAX_VALUE milliseconds (about 24.8
     * days) does not keep its value; success is always reported as true.
     */
    public static void recordLatencyCloudWatch(MetricsConstants.MetricName metricName,
                                               String metricData,
                                               long value) {
        recordInteractionCloudWatch(metricName, metricData, true, (int) value, MetricsConstants.Unit.MILLISECONDS);
    }

    protected static void recordLatencyRedshift(MetricsConstants.MetricName metricName,
                                                String metricData,
                                                long value) {
        recordInteractionRedshift(metricName, metricData, (int) value);
    }

    /**
     * Payload creation and routing run on the shared executor, so the caller is not blocked; when
     * toNativeMessage returns null the event is dropped without a log.
     */
    protected static void sendMetric(BaseExtensionFields eventFields) {
        ExecutorProvider.getInstance().getExecutor().submit(() -> {
            Log.debug(TAG, "In sendMetric");
            MetricsMessagePayload payload = MetricsMessagePayload.create(eventFields);

            NativeServiceMessage observableMessage = payload.toNativeMessage();
            if (observableMessage != null) {
                ComponentRouter.getInstance().sendMessageToNativeService(observableMessage);
            }
        });
    }

    /**
     * Read when the event is created, so a queued event carries the phone type from the time it
     * was queued, not from when it is sent.
     */
    protected static String getPhoneType() {
        return MainActivity.getPhoneType();
    }

    /**
     * Whole milliseconds from initialTime to now: an Instant taken 1.5 s ago gives 1500, and a
     * future Instant gives a negative value.
     */
    protected static long calculateLatency(@NonNull Instant initialTime) {
        return Duration.between(initialTime, Instant.now()).toMillis();
    }

    /**
     * Counts send MetricsConstants.DEFAULT_COUNT with unit COUNT and success true.
     */
    public static void recordCountCloudWatch(MetricsConstants.MetricName metricName, String metricData) {
        recordInteractionCloudWatch(metricName, metricData, true, MetricsConstants.DEFAULT_COUNT, MetricsConstants.Unit.COUNT);
    }

    public static void recordCountRedshift(MetricsConstants.MetricName metricName, String metricData) {
        recordInteractionRedshift(metricName, metricData, MetricsConstants.DEFAULT_TIME_SPENT_MS);
    }

    /**
     * Synchronized so that two flushes don't interleave; each event goes to sendMetric in queue
     * order, and the queue is emptied afterwards.
     */
    public synchronized static void sendQueuedMetrics() {
        Log.debug(TAG, "In sendQueuedMetrics");
        for (BaseExtensionFields eventFields : METRICS_QUEUE) {
            sendMetric(eventFields);
        }

        METRICS_QUEUE.clear();
    }

    /**
     * Steps before the terms-and-conditions step are only queued. That step, any later step, or
     * OOBE_COMPLETED first flushes the queue and then sends its own event, so the earlier screens
     * are submitted before the final one.
     */
    public static void recordOOBEInteraction(Constants.OOBEProgress state) {
        int currentIndex = state.getStepIndex();
        // The step index is appended to the metric name, so index 3 gives OOBE_SCREEN's string
        // followed by 3.
        String eventName = MetricsConstants.MetricName.OOBE_SCREEN.toString() + currentIndex;
        int completedIndex = Constants.OOBEProgress.OOBE_COMPLETED.getStepIndex();
        int termsAndConditionsIndex = Constants.OOBEProgress.OOBE_TERMS_AND_CONDITION_SCREEN.getStepIndex();

        if (currentIndex == completedIndex || currentIndex >= termsAndConditionsIndex) {
            // Checking for an empty queue first skips the flush and its log when nothing is
            // waiting.
            if (!METRICS_QUEUE.isEmpty()) {
                sendQueuedMetrics();
            }
            // If the event is a final event, send metrics for it
            recordCountCloudWatch(MetricsConstants.MetricName.OOBE_SCREEN, eventName);
            recordCountRedshift(MetricsConstants.MetricName.OOBE_SCREEN, eventName);
        } else {
            // If the event is not a final event, queue metrics for it
            queueInteractionCloudWatch(MetricsConstants.MetricName.OOBE_SCREEN, eventName, true, MetricsConstants.DEFAULT_COUNT, MetricsConstants.Unit.COUNT);
            queueInteractionRedshift(MetricsConstants.MetricName.OOBE_SCREEN, eventName, MetricsConstants.DEFAULT_TIME_SPENT_MS);
        }
    }

    /**
     * Counted only in CloudWatch, with the winback type as the interaction name and isSuccess as
     * given.
     */
    public static void recordOOBEWinback(Constants.OOBEWinbackType winbackType, boolean isSuccess) {
        recordInteractionCloudWatch(MetricsConstants.MetricName.OOBE_WINBACK,
                                    winbackType.toString(),
                                    isSuccess,
                                    MetricsConstants.DEFAULT_COUNT,
                                    MetricsConstants.Unit.COUNT);
    }

    /**
     * CloudWatch gets the reason alone and isSuccess in its own field. The other event has no
     * success field, so both are joined there: isSuccess false gives "false-" followed by the
     * reason's string.
     */
    public static void recordAlexaAvailable(boolean isSuccess, MetricsConstants.Reason reason) {
        String reasonString = reason.toString();
        String redshiftMetricData = String.valueOf(isSuccess) + "-" + reasonString;

        recordInteractionCloudWatch(MetricsConstants.MetricName.ALEXA_AVAILABLE,
                                    reasonString,
                                    isSuccess,
                                    MetricsConstants.DEFAULT_COUNT,
                                    MetricsConstants.Unit.COUNT);
        recordInteractionRedshift(MetricsConstants.MetricName.ALEXA_AVAILABLE,
                                    redshiftMetricData,
                                    MetricsConstants.DEFAULT_TIME_SPENT_MS);
    }

    public static void recordAlexaCalling(boolean isSuccess, MetricsConstants.CommsResponse commsResponse) {
        recordInteractionCloudWatch(MetricsConstants.MetricName.ALEXA_CALLING,
                                    commsResponse.toString(),
                                    isSuccess,
                                    MetricsConstants.DEFAULT_COUNT,
                                    MetricsConstants.Unit.COUNT);
    }

    public static void recordSendingSMS(boolean isSuccess, MetricsConstants.Reason reason) {
        recordInteractionCloudWatch(MetricsConstants.MetricName.SENDING_SMS,
                                    reason.toString(),
                                    isSuccess,
                                    MetricsConstants.DEFAULT_COUNT,
                                    MetricsConstants.Unit.COUNT);
    }

    public static void recordAppIngress(MetricsConstants.IngressMethod method) {
        recordCountCloudWatch(MetricsConstants.MetricName.APP_INGRESS, method.toString());
    }

    /**
     * Starts a voice interaction: it stores the type and start time for
     * recordListeningStateLatency, and clears reconnectionInProgress without recording a reconnect
     * success.
     */
    public static void recordInvocation(MetricsConstants.InvocationType type) {
        invocationType = type;
        invocationTime = Instant.now();
        reconnectionInProgress = false;
        recordCountCloudWatch(MetricsConstants.MetricName.BUTTON_CLICK, invocationType.toString());
        recordCountRedshift(MetricsConstants.MetricName.BUTTON_CLICK, invocationType.toString());
    }

    public static void recordReinvokeType(String eventName) {
        recordCountCloudWatch(MetricsConstants.MetricName.REINVOKE_BUTTON_CLICK, eventName);
        recordCountRedshift(MetricsConstants.MetricName.REINVOKE_BUTTON_CLICK, eventName);
    }

    /**
     * Marking the turn CANCELED stops setSpeechEndTime from storing a speech end for it.
     */
    public static void recordListeningCancel() {
        listeningStatus = MetricsConstants.ListeningStatus.CANCELED;
        recordCountCloudWatch(MetricsConstants.MetricName.USER_CANCEL, MetricsConstants.CancelType.LISTENING_STATE.toString());
        recordCountRedshift(MetricsConstants.MetricName.USER_CANCEL, MetricsConstants.CancelType.LISTENING_STATE.toString());

    }

    public static void recordThinkingCancel() {
        listeningStatus = MetricsConstants.ListeningStatus.CANCELED;
        recordCountCloudWatch(MetricsConstants.MetricName.USER_CANCEL, MetricsConstants.CancelType.THINKING_STATE.toString());
        recordCountRedshift(MetricsConstants.MetricName.USER_CANCEL, MetricsConstants.CancelType.THINKING_STATE.toString());
    }

    /**
     * Clears any speech end so that neither checkAlexaFailure nor recordUserPerceivedLatency acts
     * on this turn; it expects invocationType to be set already.
     */
    public static void recordTimeOut() {
        userSpeechEndTime = null;
        listeningStatus = MetricsConstants.ListeningStatus.TIMED_OUT;
        recordCountCloudWatch(MetricsConstants.MetricName.TIMED_OUT, invocationType.toString());
        recordCountRedshift(MetricsConstants.MetricName.TIMED_OUT, invocationType.toString());
    }

    public static void checkAlexaFailure() {
        //If listening succeeded and the user finished speaking but Alexa has not started talking,
        //record Alexa as unavailable and reset the invocation state
        if ((listeningStatus == MetricsConstants.ListeningStatus.SUCCESS) && (userSpeechEndTime != null)) {
            userSpeechEndTime = null;
            // Clearing the type makes the next recordUserPerceivedLatency take its FROM_IDLE
            // branch rather than measure latency.
            invocationType = null;
            recordAlexaAvailable(false, MetricsConstants.Reason.SUCCESS);
        }
    }

    public static void recordSettingsInteraction(String interaction) {
        recordCountCloudWatch(MetricsConstants.MetricName.SETTINGS_INTERACTION, interaction);
    }

    public static void setReconnectionInProgress(boolean status) {
        //true represents reconnection has started, and false represents reconnection has finished
        if (!reconnectionInProgress && status) {
            // Recorded only on a change from false to true, so repeated true calls give one start
            // event.
            recordCountCloudWatch(MetricsConstants.MetricName.RECONNECT_RECOVERY, MetricsConstants.Reason.INTERNET_RECONNECT.toString());
        }

        reconnectionInProgress = status;
    }

    public static void recordReconnectSuccess() {
        //only record a success when a reconnection was started
        if (reconnectionInProgress) {
            // Clearing the flag here means a second call records nothing.
            reconnectionInProgress = false;
            recordCountCloudWatch(MetricsConstants.MetricName.RECONNECT_RECOVERY, MetricsConstants.Reason.SUCCESS.toString());
        }
    }

    public static void recordNetworkChange(Constants.NetworkType currentNetworkType) {
        // Compares the new type against the last one seen; the first non-null type always records.
        if (previousNetworkType != currentNetworkType) {
            // Despite its name, this holds the new type's string followed by _CONNECTED.
            String previousNetworkInfo = currentNetworkType.toString() + "_CONNECTED";
            recordCountCloudWatch(MetricsConstants.MetricName.NETWORK_CHANGE, previousNetworkInfo);
            //set the network type to the new network type
            previousNetworkType = currentNetworkType;
        }
    }

    public static void resetColdStartMetric() {
        // Allows the next recordColdStartLatency to record again, once setAppLaunchTime has run.
        coldStartRecorded = false;
        appLaunchTime = null;
    }

    public static void setAppLaunchTime() {appLaunchTime = Instant.now();}

    /**
     * Measures at most once per launch, from setAppLaunchTime. The latency is taken on the calling
     * thread, and then both record calls run on the executor, each of which submits a further
     * sendMetric task.
     */
    public static void recordColdStartLatency() {
        if (!coldStartRecorded && appLaunchTime != null) {
            long latency = calculateLatency(appLaunchTime);
            Log.debug(TAG, "Metric cold start latency is: " + latency);
            ExecutorProvider.getInstance().getExecutor().submit(() -> {
                recordLatencyCloudWatch(MetricsConstants.MetricName.APP_COLD_START_LATENCY, MetricsConstants.MetricName.APP_COLD_START_LATENCY.toString(), latency);
                recordLatencyRedshift(MetricsConstants.MetricName.APP_COLD_START_LATENCY, MetricsConstants.MetricName.APP_COLD_START_LATENCY.toString(), latency);
            });

            // Set right after submitting rather than after sending, so a second call before the
            // task runs records nothing.
            coldStartRecorded = true;
            appLaunchTime = null;
        }
    }

    public static void setSpeechEndTime() {
        // Only a turn whose listening state succeeded gets a speech end time; after a cancel or
        // timeout this does nothing.
        if (listeningStatus == MetricsConstants.ListeningStatus.SUCCESS) {
            userSpeechEndTime = Instant.now();
        }
    }

    /**
     * Runs when Alexa starts speaking. With no invocation type, for example after
     * checkAlexaFailure, it counts a FROM_IDLE speaking state and Alexa as available, without a
     * latency. Otherwise it needs a speech end time: it measures from the end of the user's speech
     * to now, sends the counts, availability and latency, then clears the time so the turn is
     * measured once. With a type but no speech end, nothing is recorded.
     */
    public static void recordUserPerceivedLatency() {
        if (invocationType == null) {
            // The type stays FROM_IDLE afterwards, so later thinking counts carry it.
            invocationType = MetricsConstants.InvocationType.FROM_IDLE;
            recordCountCloudWatch(MetricsConstants.MetricName.SPEAKING_STATE_COUNT, invocationType.toString());
            recordCountRedshift(MetricsConstants.MetricName.SPEAKING_STATE_COUNT, invocationType.toString());
            //record the alexa available metric when the invocation type is from idle
            recordAlexaAvailable(true, MetricsConstants.Reason.SUCCESS);
        } else if (userSpeechEndTime != null) {
            long latency = calculateLatency(userSpeechEndTime);
            Log.debug(TAG, "Metric user perceived latency is: " + latency);
            recordCountCloudWatch(MetricsConstants.MetricName.SPEAKING_STATE_COUNT, invocationType.toString());
            recordCountRedshift(MetricsConstants.MetricName.SPEAKING_STATE_COUNT, invocationType.toString());
            recordAlexaAvailable(true, MetricsConstants.Reason.SUCCESS);
            recordLatencyCloudWatch(MetricsConstants.MetricName.APP_USER_PERCEIVED_LATENCY, MetricsConstants.MetricName.APP_USER_PERCEIVED_LATENCY.toString(), latency);
            recordLatencyRedshift(MetricsConstants.MetricName.APP_USER_PERCEIVED_LATENCY, MetricsConstants.MetricName.APP_USER_PERCEIVED_LATENCY.toString(), latency);
            userSpeechEndTime = null;
        }
    }

    /**
     * The first listening state after recordInvocation measures the latency from invocation to
     * listening and marks listening SUCCESS. With no invocation time, the listening state belongs
     * to a later turn and is labelled MULTI_TURN. In both cases a listening count with the current
     * type follows.
     */
    public static void recordListeningStateLatency() {
        if (invocationTime != null) {
            long latency = calculateLatency(invocationTime);
            Log.debug(TAG, "Metric listening state latency is: " + latency);
            recordLatencyCloudWatch(MetricsConstants.MetricName.LISTENING_STATE_LATENCY, invocationType.toString(), latency);
            recordLatencyRedshift(MetricsConstants.MetricName.LISTENING_STATE_LATENCY, invocationType.toString(), latency);
            listeningStatus = MetricsConstants.ListeningStatus.SUCCESS;
            // Clearing the time makes the next listening state in the same session count as
            // MULTI_TURN.
            invocationTime = null;
        } else {
            invocationType = MetricsConstants.InvocationType.MULTI_TURN;
        }

        recordCountCloudWatch(MetricsConstants.MetricName.LISTENING_STATE_COUNT, invocationType.toString());
        recordCountRedshift(MetricsConstants.MetricName.LISTENING_STATE_COUNT, invocationType.toString());
    }

    public static void recordThinkingState() {
        // Uses the type left by the last invocation, listening state or FROM_IDLE speaking state.
        recordCountCloudWatch(MetricsConstants.MetricName.THINKING_STATE_COUNT, invocationType.toString());
        recordCountRedshift(MetricsConstants.MetricName.THINKING_STATE_COUNT, invocationType.toString());
    }

    public static void recordSendingSMSLatency(long latency) {
        Log.debug(TAG, "Metric SendingSMSLatency is: " + latency);
        recordLatencyCloudWatch(MetricsConstants.MetricName.SENDING_SMS_LATENCY, MetricsConstants.MetricName.SENDING_SMS_LATENCY.toString(), latency);
    }
}
