/*
 * Lists the message type names accepted by the messenger service, each a String constant in a
 * class that cannot be instantiated. Handlers compare an incoming type by value against these
 * constants, so the text must match exactly, including case and plural forms.
 */
package com.amazon.dee.alexaonwearos.constants;

/**
 * Accepted message types for messenger service
 */
public final class NativeServiceMessageType {
    private NativeServiceMessageType() {}

    public static final String GET_SPEAKER_SETTINGS = "GetSpeakerSettings";
    public static final String SET_VOLUME = "SetVolume";
    public static final String SET_MUTE = "SetMute";
    public static final String SET_OFFSET = "SetOffset";
    public static final String DISPLAY_CAMERA_FEED = "DisplayCameraFeed";
    public static final String FITNESS_DIRECTIVE = "FitnessDirective";
    /**
     * The constant name is singular but the value is "SyncAlerts", so senders must use the plural
     * text.
     */
    public static final String SYNC_ALERT = "SyncAlerts";
    public static final String STOP_ALERT = "StopAlert";
    public static final String ALERT_STATE_CHANGED = "AlertStateChanged";
    public static final String HARDWARE_AVAILABILITY_CHANGED = "HardwareAvailabilityChanged";
    public static final String HARDWARE_PERMISSIONS_CHANGED = "HardwarePermissionsChanged";
    public static final String SETTING_CHANGED = "SettingChanged";
    public static final String ALLOW_LIST_STATUS_CHANGED = "AllowListStatusChanged";
    /**
     * The value "StateUpdated" differs from the "StateUpdate:" prefix in Events, so the two
     * strings cannot stand in for each other.
     */
    public static final String STATE_UPDATE = "StateUpdated";
    public static final String AUDIO_STREAM_ACTION = "AudioStreamAction";
    public static final String AUDIO_STREAM_DATA = "AudioStreamData";
    public static final String MEDICI_WEB_MESSAGE = "MediciWebMessage";
    public static final String SHOW_USER_EDUCATION = "ShowUserEducation";
    public static final String NOTIFICATION_CLICKED = "NotificationClicked";
    public static final String TIMEZONE_CHANGED = "TimezoneChanged";
    public static final String REFRESH_WEB_APP = "RefreshWebApp";
    public static final String FEATURE_GATE_STATUS_CHANGED = "FeatureGateStatusChanged";
}
