/*
 * Runs the native xApp on a background thread and links it to the native service through the
 * component router. start() builds the JNI bridge from the device abstraction singletons,
 * registers router listeners, then launches XAppMainThread, whose native run loop blocks until the
 * xApp exits. The listeners answer native service events: they send the Initialize request and
 * handle its reply, answer init requests, publish the window layout and track media playback.
 * mState is a string connection state (NONE, DISCONNECTED or CONNECTED) shared across threads. The
 * synchronized getters and setters and the main thread's failure path read and write it under this
 * instance's lock.
 */
package com.amazon.dee.alexaonwearos.connectivity;

import android.content.Context;
import android.content.Intent;

import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.AlexaStateDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.AppLaunchDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.AppMessagingDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.AudioFocusDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.AudioInDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.ContactDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.DeviceCapabilitiesDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.DeviceGeolocationDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.DeviceInfoDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.EMPAdapterControlDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.HelperDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.SmsMessengerDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.StorageDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.WebAndNativeBridgeDAL;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentListener;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.pojos.NativeServiceMessage;
import com.amazon.dee.alexaonwearos.pojos.medicinativemessage.InitResponse;
import com.amazon.dee.alexaonwearos.pojos.medicinativemessage.devicewindowstate.DeviceWindowState;
import com.amazon.dee.alexaonwearos.pojos.medicinativemessage.devicewindowstate.DeviceWindowStatePayload;
import com.amazon.dee.alexaonwearos.pojos.medicinativemessage.devicewindowstate.DeviceWindowStatePayloadInstance;
import com.amazon.dee.alexaonwearos.pojos.medicinativemessage.devicewindowstate.DeviceWindowStatePayloadInstanceConfiguration;
import com.amazon.dee.alexaonwearos.utils.GsonSingleton;
import com.amazon.dee.alexaonwearos.utils.IdGenerator;
import com.amazon.dee.alexaonwearosv2jni.FBJNIMain;
import com.amazon.dee.alexaonwearosv2jni.JNIDALBridge;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * XAppRunner is responsible for launching and running the xApp.
 */

public final class XAppRunner implements XAppNetworkInterface {

    // Debugging
    private static final String TAG = XAppRunner.class
            .getSimpleName();

    private static XAppRunner instance;

    /**
     * Lazily creates the single runner on first call and hands the same object back afterwards.
     */
    public static XAppRunner getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new XAppRunner();
        return instance;
    }

    /**
     * Assembles the bridge the native side calls back into, one abstraction per device capability.
     * Only the capabilities abstraction is given the context; every other one comes from its own
     * singleton.
     */
    protected static JNIDALBridge getJNIDALBridgeInstance(Context context) {
        return JNIDALBridge.Builder.newInstance()
                .withDeviceInfo(DeviceInfoDAL.getInstance())
                .withAlexaState(AlexaStateDAL.getInstance())
                .withWebAndNativeBridge(WebAndNativeBridgeDAL.getInstance())
                .withStorage(StorageDAL.getInstance())
                .withAudioIn(AudioInDAL.getInstance())
                .withAudioFocus(AudioFocusDAL.getInstance())
                .withDeviceCapabilities(DeviceCapabilitiesDAL.getInstance(context))
                .withEMPAdapterControl(EMPAdapterControlDAL.getInstance())
                .withHelper(HelperDAL.getInstance())
                .withAppLaunch(AppLaunchDAL.getInstance())
                .withDeviceGeolocation(DeviceGeolocationDAL.getInstance())
                .withSmsMessenger(SmsMessengerDAL.getInstance())
                .withAppMessaging(AppMessagingDAL.getInstance())
                .withContact(ContactDAL.getInstance())
                .build();
    }

    /**
     * Starts as NONE, becomes DISCONNECTED or CONNECTED from reported xApp states, and returns to
     * NONE when the thread is cancelled, fails to start or its native loop reports failure.
     */
    private String mState = "NONE"; // we're doing nothing

    private XAppMainThread mXappMainThread;
    private JNIDALBridge jnidalBridge;
    private Context context;
    /**
     * Set only through the UpdateMSPPlaybackState event; while true, the cancel interaction
     * message is suppressed.
     */
    private boolean mspPlaybackOngoing;
    /**
     * Plain flag kept for callers; this class only stores and returns it.
     */
    private boolean alexaEnablementSpeechExpected = false;

    // States reported by the xApp that count as connected; any other state is treated as DISCONNECTED
    public static final String[] XAPP_STATES_ACCEPTABLE_AS_CONNECTED = {"CONNECTED", "IDLE",
            "LISTENING", "THINKING", "EXPECTING", "SPEAKING"};

    private XAppRunner() {
    }

    /**
     * Reconnection is only attempted while this runner is DISCONNECTED.
     */
    private boolean isxAppRunnerStateEligibleForReconnection() {
        // NONE and CONNECTED both return false here, so a runner that was never started is not
        // nudged.
        String state = getState();
        return state.equals("DISCONNECTED");
    }

    public boolean isxAppRunnerConnected() {
        // States reported by the xApp such as IDLE or SPEAKING are never stored in mState, so this
        // compares against the runner's own CONNECTED value only.
        return getState().equals("CONNECTED");
    }

    /**
     * Triggers manual network reconnection via DALs.
     */
    @Override
    public void triggerReconnection() {
        Log.debug(TAG, "Triggering network reconnection");
        // Reporting networkAvailable makes the device info layer announce a connectivity change.
        // This is skipped unless a previous report marked the runner DISCONNECTED.
        if (isxAppRunnerStateEligibleForReconnection()) {
            DeviceInfoDAL.getInstance().notifyNetworkConnectionChange("networkAvailable");
        }
    }

    /**
     * Triggers network connection retry/detection on wake by reporting an unknown network status.
     */
    @Override
    public void triggerOnWakeConnectionRetry() {
        Log.debug(TAG, "Triggering internet check");
        // Unlike triggerReconnection this is sent in every state, so waking the device always
        // prompts a fresh connectivity check.
        DeviceInfoDAL.getInstance().notifyNetworkConnectionChange("networkStatusUnknown");
    }

    /**
     * Return the current connection state.
     * @return String xapp state
     */
    public synchronized String getState() {
        return mState;
    }

    /**
     * Updates the connection from a state reported by the xApp.
     * A state in {@link XAppRunner#XAPP_STATES_ACCEPTABLE_AS_CONNECTED} marks the xApp as connected,
     * any other state sets this runner to DISCONNECTED.
     * @param state xapp state to set
     */
    public synchronized void setState(String state) {
        // Logs the reported state alongside the stored one, which helps when comparing what the
        // xApp says with what the runner holds.
        Log.debug(TAG, "Actual Alexa State as per xApp: " +
                state + " current state:" + mState);
        // The lookup set is rebuilt from the array on every call; a null state is simply not
        // contained and so falls into the disconnected branch.
        Set<String> validStatesSet = new HashSet<>();
        Collections.addAll(validStatesSet, XAPP_STATES_ACCEPTABLE_AS_CONNECTED);
        // An accepted state marks the connection manager connected and fires xAppRunnerConnected,
        // but leaves mState as it was. For example, reporting SPEAKING while mState is NONE keeps
        // NONE, while reporting an unlisted state such as ERROR sets DISCONNECTED.
        if (validStatesSet.contains(state)) {
            ConnectionManager.getInstance().setXAppConnected(true);
            Log.debug(TAG, "Triggering Actual Alexa State as per xApp: " +
                    state);
            ComponentRouter.getInstance().trigger("xAppRunnerConnected");
        } else {
            mState = "DISCONNECTED";
            ConnectionManager.getInstance().setXAppConnected(false);
        }
    }

    /**
     * Sets this runner to CONNECTED only when the state reported by the xApp is in
     * {@link XAppRunner#XAPP_STATES_ACCEPTABLE_AS_CONNECTED}; other states are ignored.
     * @param state xapp state to set
     */
    public synchronized void setStateIfConnected(String state) {
        Log.debug(TAG, "Actual Alexa State as per xApp: " +
                state + "current state" + mState);
        Set<String> validStatesSet = new HashSet<>();
        Collections.addAll(validStatesSet, XAPP_STATES_ACCEPTABLE_AS_CONNECTED);
        // Unlike setState, an accepted state here does write CONNECTED into mState. An unlisted
        // state changes nothing, so a DISCONNECTED runner stays DISCONNECTED.
        if (validStatesSet.contains(state)) {
            mState = "CONNECTED";
            ConnectionManager.getInstance().setXAppConnected(true);
            Log.debug(TAG, "Triggering Actual Alexa State as per xApp: " +
                    state);
            ComponentRouter.getInstance().trigger("xAppRunnerConnected");
        }
    }

    /**
     * Attaching XAppRunner listeners on ComponentRoutes
     */
    public void attachXAppRunnerListeners() {
        // Each listener ignores its event bundle except the window state and playback listeners,
        // which cast it to a NativeServiceMessage and a Boolean respectively.
        ComponentListener initializeAppListener = new ComponentListener(
                componentEventBundle -> sendInitializeMessageNativeService());
        ComponentListener initRequestListener = new ComponentListener(
                componentEventBundle -> respondInitRequest());
        ComponentListener deviceWindowStatePayloadListener = new ComponentListener(
                componentEventBundle -> sendDeviceWindowStateMessage(
                        (NativeServiceMessage) componentEventBundle));

        ComponentRouter.getInstance().listenTo("NativeServiceInitialized",
                initializeAppListener);

        ComponentRouter.getInstance().listenTo("initRequest", initRequestListener);

        ComponentRouter.getInstance().listenTo(
                "NativeServiceGuiConfiguration", deviceWindowStatePayloadListener);

        // RefreshWebApp reuses the initialize listener, so a refresh reruns the whole Initialize
        // handshake with a new message id.
        ComponentRouter.getInstance().listenTo(
                "RefreshWebApp", initializeAppListener);

        ComponentListener updateMSPPlaybackStateListener = new ComponentListener(
                componentEventBundle -> updateMSPPlaybackState((boolean)componentEventBundle));
        ComponentRouter.getInstance().listenTo(
                "UpdateMSPPlaybackState", updateMSPPlaybackStateListener);

    }

    /**
     * Removing XApp listeners from ComponentRoutes
     */
    public void removeXAppRunnerListeners() {
        // The router's main handler is torn down before the five event names registered in
        // attachXAppRunnerListeners are unsubscribed.
        ComponentRouter.getInstance().onMainHandlerDestroy();
        ComponentRouter.getInstance().stopListening("NativeServiceInitialized");
        ComponentRouter.getInstance().stopListening("initRequest");
        ComponentRouter.getInstance().stopListening("NativeServiceGuiConfiguration");
        ComponentRouter.getInstance().stopListening("RefreshWebApp");
        ComponentRouter.getInstance().stopListening("UpdateMSPPlaybackState");
    }

    /**
     * Start
     */
    public synchronized void start(final boolean cancelExistingConnection, final Context context) {
        Log.debug(TAG, "In start");
        // The context is kept for reuse, including the fallback activity launch below.
        this.context = context;
        // The old thread is cancelled only when requested; otherwise its reference is just dropped
        // and that thread keeps running.
        if (mXappMainThread != null) {
            if (cancelExistingConnection) {
                mXappMainThread.cancel();
            }
            mXappMainThread = null;
        }

        // Listeners are in place before the native loop starts, so events it raises early are not
        // missed.
        attachXAppRunnerListeners();
        jnidalBridge = getJNIDALBridgeInstance(context);

        try {
            // Start the thread to run xApp
            mXappMainThread = new XAppMainThread();
            // The handler receives the RuntimeException thrown from XAppMainThread.run when native
            // initialization fails, and only logs it.
            mXappMainThread.setUncaughtExceptionHandler((t, e) ->
                    Log.error(TAG, "Entered uncaught exception handler"));
            mXappMainThread.start();

        } catch (Exception e) {
            // Failure to create or start the thread undoes the listener registration and resets
            // the state, then falls back to showing the main activity.
            removeXAppRunnerListeners();
            mState = "NONE";
            Log.error(TAG, "Error while creating xAppMainThread: " +
                    e.getMessage());
            // Display the main activity
            Intent intent = new Intent(context, MainActivity.class);
            // A new task flag is needed because the stored context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Handles incoming messaged for Init Request
     *
     * @param nativeServiceMessage json object containing the init message payload received as a
     *                             json object
     */
    private void initializeRequestResponse(NativeServiceMessage nativeServiceMessage) {
        JsonObject payloadObject = nativeServiceMessage.getPayload();
        // This is null when the payload has no Settings object. The null check on the next line
        // runs first and short-circuits, so the lookup below never runs on null.
        JsonObject settingsObject = payloadObject.getAsJsonObject("Settings");

        // The caption value is read as a string, so only the exact text false triggers the toggle.
        // For example, {"Settings":{"captionsEnabled":"false"}} sends a toggleCaptions event,
        // while "true" or a missing Settings object sends nothing extra.
        if (payloadObject.get("Settings") != null  && settingsObject
                .get("captionsEnabled").getAsString().equals("false")) {
            Log.debug(TAG, "Captions Enabled is false, message sending");
            // this should be the NativeServiceMessage that contains captions disabled payload
            NativeServiceMessage captionsMessage = new NativeServiceMessage();
            captionsMessage.setName("MediciNativeMessage");
            captionsMessage.setPayload(new JsonParser()
                    .parse("{\"type\":\"toggleCaptions\"}").getAsJsonObject());
            captionsMessage.setId(IdGenerator.getId());
            captionsMessage.setObjective("event");
            captionsMessage.setTimestamp(System.currentTimeMillis());
            ComponentRouter.getInstance().sendMessageToNativeService(captionsMessage);
        }
        // The original response is always forwarded to NativeServiceResponseInitializeRequest,
        // after any caption toggle has been sent.
        ComponentRouter.getInstance().trigger("NativeServiceResponseInitializeRequest",
                nativeServiceMessage);
    }

    /**
     * Sends the device window state with a tvFullscreen window and a tvOverlayLandscape window,
     * tvFullscreen being the default window.
     */
    private void sendDeviceWindowStateMessage(NativeServiceMessage receivedMessage) {
        // Builds two window descriptions, fullscreen and overlay, and sends them as one
        // deviceWindowState event; the received message is not read.
        Gson gson = GsonSingleton.getInstance();
        DeviceWindowStatePayloadInstanceConfiguration tvFullscreenConfig =
                new DeviceWindowStatePayloadInstanceConfiguration();
        DeviceWindowStatePayloadInstanceConfiguration tvOverlayConfig =
                new DeviceWindowStatePayloadInstanceConfiguration();
        tvFullscreenConfig.setSizeConfigurationId("fullscreen");
        tvFullscreenConfig.setInteractionMode("tv");
        tvOverlayConfig.setSizeConfigurationId("landscapePanel");
        tvOverlayConfig.setInteractionMode("tv_overlay");
        DeviceWindowStatePayloadInstance tvFullscreenInstance =
                new DeviceWindowStatePayloadInstance();
        tvFullscreenInstance.setId("tvFullscreen");
        tvFullscreenInstance.setTemplateId("tvFullscreen");
        tvFullscreenInstance.setToken(null);
        tvFullscreenInstance.setConfiguration(tvFullscreenConfig);
        DeviceWindowStatePayloadInstance tvOverlayInstance =
                new DeviceWindowStatePayloadInstance();
        tvOverlayInstance.setId("tvOverlayLandscape");
        tvOverlayInstance.setTemplateId("tvOverlayLandscape");
        tvOverlayInstance.setToken(null);
        tvOverlayInstance.setConfiguration(tvOverlayConfig);
        JsonParser parser = new JsonParser();
        // Each instance is serialized with Gson and parsed back into a JsonObject so the two can
        // be held in a JsonArray, which is what the payload setter takes.
        JsonObject tvFullscreenJson = parser.parse(gson.toJson(tvFullscreenInstance)).getAsJsonObject();
        JsonObject tvOverlayJson = parser.parse(gson.toJson(tvOverlayInstance)).getAsJsonObject();
        JsonArray tvWindowInstances = new JsonArray();
        tvWindowInstances.add(tvFullscreenJson);
        tvWindowInstances.add(tvOverlayJson);

        // Adding the window instances to the payload to be sent
        DeviceWindowStatePayload deviceWindowStatePayload = new DeviceWindowStatePayload();
        // The default window id has to match one of the instance ids set above, here the
        // fullscreen one.
        deviceWindowStatePayload.setDefaultWindowId("tvFullscreen");
        deviceWindowStatePayload.setInstances(tvWindowInstances);

        DeviceWindowState deviceWindowState = new DeviceWindowState();
        deviceWindowState.setType("deviceWindowState");
        deviceWindowState.setPayload(deviceWindowStatePayload);
        // The outer wrapper goes through the same serialize-then-parse round trip to become the
        // message payload.
        JsonObject payloadJson = parser.parse(gson.toJson(deviceWindowState)).getAsJsonObject();
        NativeServiceMessage responseJson = new NativeServiceMessage();
        responseJson.setName("MediciNativeMessage");
        responseJson.setTimestamp(System.currentTimeMillis());
        responseJson.setObjective("event");
        responseJson.setId(IdGenerator.getId());
        responseJson.setPayload(payloadJson);
        ComponentRouter.getInstance().sendMessageToNativeService(responseJson);
    }

    /**
     * Responding to "initRequest" message received.
     */
    private void respondInitRequest() {
        // Answers the native service's init request with an event declaring support and the
        // maximum APL version; a fresh id comes from the shared generator.
        Gson gson = GsonSingleton.getInstance();
        NativeServiceMessage responseJson = new NativeServiceMessage();
        responseJson.setName("MediciNativeMessage");
        responseJson.setTimestamp(System.currentTimeMillis());
        responseJson.setObjective("event");
        responseJson.setId(IdGenerator.getId());
        InitResponse initResponse = new InitResponse();
        initResponse.setType("initResponse");
        initResponse.setIsSupported(true);
        initResponse.setAPLMaxVersion("1.6");
        responseJson.setPayload(new JsonParser().parse(
                gson.toJson(initResponse)).getAsJsonObject());
        ComponentRouter.getInstance().sendMessageToNativeService(responseJson);
    }

    /**
     * Send Initialize message to native service.
     */
    private void sendInitializeMessageNativeService() {
        // The id is refreshed so each Initialize request, including those triggered by
        // RefreshWebApp, gets an id distinct from the previous one.
        IdGenerator.refreshId();
        String messageId = IdGenerator.getId();
        JsonObject payload = new JsonObject();
        NativeServiceMessage nativeServiceMessage = new NativeServiceMessage();
        nativeServiceMessage.setName("Initialize");
        nativeServiceMessage.setPayload(payload);
        nativeServiceMessage.setTimestamp(System.currentTimeMillis());
        nativeServiceMessage.setObjective("request");
        nativeServiceMessage.setId(messageId);
        // The reply listener is keyed by this message id and registered before sending, so the
        // reply cannot arrive before it is in place.
        ComponentRouter.getInstance().setNativeServiceResponseListener(
                responseMessage -> initializeRequestResponse((NativeServiceMessage) responseMessage),
                messageId);
        // Initialize the main handler on a separate thread
        new Thread(() -> ComponentRouter.getInstance().onMainHandlerInitialize()).start();
        // The request is sent without waiting for the main handler thread started just above to
        // finish initializing.
        ComponentRouter.getInstance().sendMessageToNativeService(nativeServiceMessage);
    }

    /**
     * Send message to cancel any Alexa interaction in progress.
     */
    public void sendCancelAlexaInteractionMessage() {
        // Do not send cancel message if MSP playback is ongoing
        if (mspPlaybackOngoing) {
            return;
        }

        // The cancel event carries no payload and is fire-and-forget, with no response listener
        // registered.
        NativeServiceMessage nativeServiceMessage = new NativeServiceMessage();
        nativeServiceMessage.setName("CancelForegroundChannel");
        nativeServiceMessage.setTimestamp(System.currentTimeMillis());
        nativeServiceMessage.setObjective("event");
        nativeServiceMessage.setId(IdGenerator.getId());
        ComponentRouter.getInstance().sendMessageToNativeService(nativeServiceMessage);
    }

    private void updateMSPPlaybackState(boolean mspPlaybackOngoing) {
        // Receives the Boolean unboxed from the UpdateMSPPlaybackState bundle; a null bundle would
        // fail in the listener's cast, before reaching this method.
        this.mspPlaybackOngoing = mspPlaybackOngoing;
    }

    public boolean getAlexaEnablementSpeechExpected() {
        return this.alexaEnablementSpeechExpected;
    }

    public void setAlexaEnablementSpeechExpected(boolean alexaEnablementSpeechExpected) {
        // Logged on every change so the flag's transitions can be followed in debug output.
        Log.debug(TAG, String.format("Setting alexaEnablementSpeechExpected to %s", alexaEnablementSpeechExpected));
        this.alexaEnablementSpeechExpected = alexaEnablementSpeechExpected;
    }

    /**
     * Runs the native application loop; the thread lives as long as mainApplicationHandlerRun
     * blocks.
     */
    private class XAppMainThread extends Thread {
        @Override
        public void run() {
            int status;
            FBJNIMain fbjniMain;
            try {
                fbjniMain = new FBJNIMain();
                // This call blocks until the native xApp exits and returns its status code.
                status = fbjniMain.mainApplicationHandlerRun();
            } catch (Exception e) {
                Log.error(TAG,
                        "Error while initializing xAppMainHandler");
                // The exception ends this thread and goes, with its cause, to the handler set in
                // start.
                throw new RuntimeException(e);
            }
            // Only the failure status resets the state. Any other return ends the thread with
            // mState and the main handler left as they were.
            if (status == Constants.XAPP_FAILED) {
                Log.error(TAG, "xApp returned -1 status");
                // Locks the outer runner, the same monitor its synchronized getters and setters
                // use, so the reset is seen by getState on other threads.
                synchronized (XAppRunner.this) {
                    mState = "NONE";
                }
                // Tears down the main handler but leaves the router listeners registered, unlike
                // cancel.
                ComponentRouter.getInstance().onMainHandlerDestroy();
            }
        }

        /**
         * Called from start when an existing connection is to be cancelled. It resets the state,
         * destroys the main handler and unregisters every listener; the native loop itself is not
         * stopped by this method.
         */
        public void cancel() {
            Log.debug(TAG, "In cancel of ConnectedThread");
            // This write is made without taking the outer lock, unlike the failure path in run.
            mState = "NONE";
            ComponentRouter.getInstance().onMainHandlerDestroy();
            removeXAppRunnerListeners();
        }
    }
}
