/*
 * Holds the names, units, dimensions and enumerated values used when building metric records, kept
 * as string constants plus a set of small enums. Every enum stores a display text and returns it
 * from toString, so concatenation or String.valueOf yields that text rather than the Java constant
 * name. Because Enum.valueOf still expects the constant name, text read back from a metric must be
 * matched against toString output, not passed to valueOf. The class only declares values and does
 * no work of its own.
 */
package com.amazon.dee.alexaonwearos.constants;

import androidx.annotation.NonNull;

/**
 * Contains metric constants.
 */
public final class MetricsConstants {
    /**
     * The private constructor keeps this a constants-only holder that is never instantiated.
     */
    private MetricsConstants() {}

    public static final String EMIT_METRIC = "EmitMetric";
    public static final String WEARABLES_DOMAIN = "AlexaOnWearOS";
    public static final String CUSTOMIZATION = "Customization";
    /**
     * The dotted form of this name matches MetricName.FITNESS_ALEXA_SPEECH_INTERRUPTED, so names
     * containing a dot are valid metric text here.
     */
    public static final String FITNESS_ALEXA_OVERLAY_DISMISSED_ON_CLICK = "Fitness.AlexaOverlayDismissedOnClick";

    /**
     * Metric units.
     */
    public enum Unit {
        /**
         * toString returns the stored text, so "" + Unit.MILLISECONDS gives "Milliseconds" while
         * name() gives "MILLISECONDS", and Unit.valueOf("Milliseconds") throws
         * IllegalArgumentException.
         */
        MILLISECONDS("Milliseconds"),
        SECONDS("Seconds"),
        COUNT("Count"),
        NONE("None");

        /**
         * Set once in the constructor and never changed, so each constant's text is fixed for the
         * life of the process.
         */
        private final String text;

        Unit(@NonNull String text) {
            this.text = text;
        }

        @NonNull
        @Override
        public String toString() {
            return this.text;
        }
    }

    /**
     * Interaction types
     */
    public enum InteractionType {
        /**
         * Casing varies across the texts: AUTO, INGRESS and EGRESS keep upper case while the
         * others are capitalised words, so string comparisons must use the exact text.
         */
        AUTO("AUTO"),
        CLICK("Click"),
        KEY("Key"),
        SCROLL("Scroll"),
        BACK("Back"),
        VOICE("Voice"),
        INGRESS("INGRESS"),
        EGRESS("EGRESS");

        private final String text;

        InteractionType(@NonNull String text) {
            this.text = text;
        }

        @NonNull
        @Override
        public String toString() {
            return this.text;
        }
    }

    /**
     * Reason of Egress.
     */
    public enum Reason {
        /**
         * SUCCESS, INTENT_PROCESSING_FAILED and UNEXPECTED_EXCEPTION also appear in CommsResponse
         * with identical text, so a recorded string alone does not show which enum produced it.
         */
        JSON_CONVERSION("JSON_CONVERSION"),
        INTERNET_NONE("INTERNET_NONE"),
        INTERNET_RECONNECT("INTERNET_RECONNECT"),
        BLUETOOTH_RECONNECT("BLUETOOTH_RECONNECT"),
        MIC_FAILED("MIC_FAILED"),
        AUDIO_RECORDER_ISSUE("AUDIO_RECORDER_ISSUE"),
        TIME_OUT("TIME_OUT"),
        CANCEL("CANCEL"),
        SUCCESS("SUCCESS"),
        UNSUPPORTED("UNSUPPORTED"),
        THREAD_INTERRUPTED("THREAD_INTERRUPTED"),
        UNEXPECTED_EXCEPTION("UNEXPECTED_EXCEPTION"),
        INTENT_PROCESSING_FAILED("INTENT_PROCESSING_FAILED"),
        PHONE_CALL_IN_PROGRESS("PHONE_CALL_IN_PROGRESS");

        private final String text;

        Reason(@NonNull String text) {
            this.text = text;
        }

        @NonNull
        @Override
        public String toString() {
            return this.text;
        }
    }

    /**
     * Here each text equals its constant name, so name() and toString happen to agree for this
     * enum.
     */
    public enum IngressMethod {
        APP_TILE("APP_TILE"),
        APP_DRAWER("APP_DRAWER"),
        HW_BUTTON("HW_BUTTON"),
        WATCH_COMPLICATION("WATCH_COMPLICATION");

        private final String text;

        IngressMethod(@NonNull String text) {
            this.text = text;
        }

        @NonNull
        @Override
        public String toString() {
            return this.text;
        }
    }

    public enum CommsResponse {
        SUCCESS("SUCCESS"),
        INTENT_PROCESSING_FAILED("INTENT_PROCESSING_FAILED"),
        UNEXPECTED_EXCEPTION("UNEXPECTED_EXCEPTION");

        private final String text;

        CommsResponse(@NonNull String text) {
            this.text = text;
        }

        @NonNull
        @Override
        public String toString() {
            return this.text;
        }
    }

    public enum InvocationType {
        PHYSICAL_BUTTON_CLICK("PhysicalButtonClick"),
        VIRTUAL_BUTTON_CLICK("VirtualButtonClick"),
        /**
         * MetricName.REINVOKE_BUTTON_CLICK carries the same text, "ReinvokeButtonClick", so this
         * string can show up both as an invocation type and as a metric name.
         */
        REINVOKE_BUTTON_CLICK("ReinvokeButtonClick"),
        COMPLICATION_CLICK("ComplicationClick"),
        TILE_CLICK("TileClick"),
        MULTI_TURN("MultiTurn"),
        FROM_IDLE("FromIdle");

        private final String text;

        InvocationType(@NonNull String text) {
            this.text = text;
        }

        @NonNull
        @Override
        public String toString() {
            return this.text;
        }
    }

    public enum CancelType {
        LISTENING_STATE("ListeningState"),
        THINKING_STATE("ThinkingState");

        private final String text;

        CancelType(@NonNull String text) {
            this.text = text;
        }

        @NonNull
        @Override
        public String toString() {
            return this.text;
        }
    }

    public enum ListeningStatus {
        CANCELED("Canceled"),
        TIMED_OUT("TimedOut"),
        SUCCESS("Success");

        private final String text;

        ListeningStatus(@NonNull String text) {
            this.text = text;
        }

        @NonNull
        @Override
        public String toString() {
            return this.text;
        }
    }

    /**
     * Attributes we want to add/update to the payloadExtension.
     */
    public enum PayloadExtensionTable {
        /**
         * The texts use two naming styles, one capitalised word and one lower case with an
         * underscore, so each must be used exactly as written.
         */
        CLOUDWATCH("CloudWatch"),
        WEAROS_EVENTS("wearos_events");

        private final String text;

        PayloadExtensionTable(@NonNull String text) {
            this.text = text;
        }

        @NonNull
        @Override
        public String toString() {
            return this.text;
        }
    }

    /**
     * Each text is the metric name that appears in output, for example APP_USER_PERCEIVED_LATENCY
     * prints as "AppUPL" rather than its longer constant name.
     */
    public enum MetricName {
        ALEXA_AVAILABLE("AlexaAvailable"),
        ALEXA_CALLING("AlexaCalling"),
        SENDING_SMS("SendingSMS"),
        SENDING_SMS_LATENCY("SendingSMSLatency"),
        APP_INGRESS("AppIngress"),
        APP_COLD_START_LATENCY("AppColdStartLatency"),
        APP_USER_PERCEIVED_LATENCY("AppUPL"),
        AUDIO_FOCUS_ABANDONMENT_RESULT("AudioFocusAbandonmentResult"),
        AUDIO_FOCUS_LOSS_COUNT("AudioFocusLossCount"),
        AUDIO_FOCUS_LOSS_LATENCY("AudioFocusLossLatency"),
        AUDIO_FOCUS_REQUEST_IMMEDIATELY_AFTER_LOSS_COUNT("AudioFocusRequestImmediatelyAfterLossCount"),
        AUDIO_FOCUS_REQUEST_RESULT("AudioFocusRequestResult"),
        BUTTON_CLICK("ButtonClick"),
        FITNESS_ALEXA_SPEECH_INTERRUPTED("Fitness.AlexaSpeechInterrupted"),
        LISTENING_STATE_LATENCY("ListeningStateLatency"),
        LISTENING_STATE_COUNT("ListeningStateCount"),
        THINKING_STATE_COUNT("ThinkingStateCount"),
        SPEAKING_STATE_COUNT("SpeakingStateCount"),
        MSP_NEXT_BUTTON_PRESS("MSPNextButtonPress"),
        MSP_NEXT_BUTTON_PRESS_RESPONSE_LATENCY("MSPNextButtonPressResponseLatency"),
        MSP_PAUSE_BUTTON_PRESS("MSPPauseButtonPress"),
        MSP_PAUSE_BUTTON_PRESS_RESPONSE_LATENCY("MSPPauseButtonPressResponseLatency"),
        MSP_PLAY_BUTTON_PRESS("MSPPlayButtonPress"),
        MSP_PLAY_BUTTON_PRESS_RESPONSE_LATENCY("MSPPlayButtonPressResponseLatency"),
        MSP_PREVIOUS_BUTTON_PRESS("MSPPreviousButtonPress"),
        MSP_PREVIOUS_BUTTON_PRESS_RESPONSE_LATENCY("MSPPreviousButtonPressResponseLatency"),
        NETWORK_CHANGE("NetworkChange"),
        RECONNECT_RECOVERY("ReconnectRecovery"),
        OOBE_SCREEN("OOBEScreen"),
        OOBE_WINBACK("OOBEWinback"),
        REINVOKE_BUTTON_CLICK("ReinvokeButtonClick"),
        SETTINGS_INTERACTION("SettingsInteraction"),
        USER_CANCEL("UserCancel"),
        TIMED_OUT("TimedOut");
        private final String text;

        MetricName(@NonNull String text) {
            this.text = text;
        }

        @NonNull
        @Override
        public String toString() {
            return this.text;
        }
    }

    public enum EventType {
        AUTO("AUTO"),
        VUI("VUI"),
        GUI("GUI"),
        INGRESS("INGRESS"),
        EGRESS("EGRESS"),
        /**
         * HELP_EVENTS is the only EventType whose text is lower case with an underscore, unlike
         * the upper-case texts before it.
         */
        HELP_EVENTS("help_events");

        private final String text;

        EventType(@NonNull String text) {
            this.text = text;
        }

        @NonNull
        @Override
        public String toString() {
            return this.text;
        }
    }

    public enum DimensionName {
        /**
         * These texts are lower camel case, in contrast to the capitalised texts of most other
         * enums in this class.
         */
        INTERACTION_TYPE("interactionType"),
        INTERACTION_NAME("interactionName"),
        INGRESS_POINT("ingressPoint"),
        DOMAIN("domain");

        private final String text;

        DimensionName(@NonNull String text) {
            this.text = text;
        }

        @NonNull
        @Override
        public String toString() {
            return this.text;
        }
    }

    /**
     * A count of 1 and a time of 0 ms serve as defaults, so an event recorded with these values
     * counts as one occurrence with no duration.
     */
    public static final int DEFAULT_COUNT = 1;
    public static final int DEFAULT_TIME_SPENT_MS = 0;

    /**
     * Expressed in seconds, unlike the millisecond durations elsewhere, so it must be converted
     * before any comparison against millisecond values.
     */
    public static final int PUSH_ALL_METRICS_WORKER_WAIT_TIME_SECOND = 60;
}
