/*
 * Runs the main watch screen: it binds to AlexaInteractionService and, once bound, subscribes to
 * ComponentRouter events that swap one fragment container between idle, listening, thinking,
 * speaking, error, loading and onboarding screens. The "OOBEProgress" value in shared preferences
 * is re-read before each routing choice and decides whether to hand off to OOBEActivity, show the
 * education or finish screen, or route by how the app was launched. Static fields expose the live
 * instance, audio manager, media controller, caption and multi-turn state to other classes through
 * static getters. Lifecycle callbacks keep a foreground flag, send location updates, connect and
 * disconnect the media browser, and cancel a metrics push worker on resume and schedule it again
 * on stop.
 */
package com.amazon.dee.alexaonwearos;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.wear.phone.interactions.PhoneTypeHelper;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.airbnb.lottie.LottieAnimationView;
import com.amazon.dee.alexaonwearos.alexa.AlexaState;
import com.amazon.dee.alexaonwearos.alexa.AlexaStateChangeEvent;
import com.amazon.dee.alexaonwearos.alexa.AlexaStateManager;
import com.amazon.dee.alexaonwearos.config.AndroidCAcertpem;
import com.amazon.dee.alexaonwearos.connectivity.ConnectionManager;
import com.amazon.dee.alexaonwearos.connectivity.DeviceNetworkMonitor;
import com.amazon.dee.alexaonwearos.connectivity.InternetConnection;
import com.amazon.dee.alexaonwearos.connectivity.XAppRunner;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.constants.Constants.OOBEProgress;
import com.amazon.dee.alexaonwearos.constants.MetricsConstants;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.AppLaunchDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.DeviceGeolocationDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.EMPAdapterControlDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.SmsMessengerDAL;
import com.amazon.dee.alexaonwearos.error.ErrorFragment;
import com.amazon.dee.alexaonwearos.guihelper.HintBankHelper;
import com.amazon.dee.alexaonwearos.hardware.SpeakerFocusManager;
import com.amazon.dee.alexaonwearos.logging.JNILog;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentListener;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.oobe.EducationScreenFragment;
import com.amazon.dee.alexaonwearos.oobe.OOBEActivity;
import com.amazon.dee.alexaonwearos.oobe.OOBEFinishedFragment;
import com.amazon.dee.alexaonwearos.oobe.PermissionErrorScreenFragment;
import com.amazon.dee.alexaonwearos.tar.TARUtils;
import com.amazon.dee.alexaonwearos.utils.ErrorBundle;
import com.amazon.dee.alexaonwearos.utils.GsonSingleton;
import com.amazon.dee.alexaonwearos.utils.LogoutModule;
import com.amazon.dee.alexaonwearos.utils.MetricsHelper;
import com.amazon.dee.alexaonwearos.utils.PushMetricsWorker;
import com.amazon.dee.alexaonwearos.utils.SmsSendingHelper;
import com.amazon.dee.alexaonwearos.utils.SpotifyHelper;
import com.amazon.dee.alexaonwearos.utils.Utils;
import com.amazon.dee.alexaonwearos.utils.executor.ExecutorProvider;
import com.amazon.dee.alexaonwearos.views.IdleStateFragment;
import com.amazon.dee.alexaonwearos.views.ListeningStateFragment;
import com.amazon.dee.alexaonwearos.views.LoadingScreenFragment;
import com.amazon.dee.alexaonwearos.views.SpeakingStateFragment;
import com.amazon.dee.alexaonwearos.views.ThinkingStateFragment;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Also receives the result of the asynchronous ProviderInstaller.installIfNeededAsync call started
 * in onCreate, through onProviderInstalled or onProviderInstallFailed.
 */
public class MainActivity extends FragmentActivity implements ProviderInstaller.ProviderInstallListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Maps a permission name to the message shown when that permission is denied for good; filled
     * in onCreate and read in onRequestPermissionsResult, where a permission missing from the map
     * yields a null message.
     */
    private static Map<String, String> permissionErrorStringMap;
    /**
     * Set in onCreate, so getAudioManager returns null until the first instance has been created.
     */
    private static AudioManager audioManager;
    /**
     * Assigned only when the media browser connects; nothing in this class clears it on suspend or
     * disconnect, so callers may get the last controller built.
     */
    private static MediaControllerCompat clientMediaController;
    /**
     * Set from outside through setThinkingStateCancelled; the Speaking branch of
     * updateAlexaStateUI reads it to drop a response the user cancelled while in Thinking, and
     * resets it to false.
     */
    private static boolean thinkingStateCancelled = false;
    /**
     * Holds the most recently created instance; validatePermissionsAvailable uses it without a
     * null check, so that method must only run after onCreate has stored it here.
     */
    private static MainActivity mActivity;
    /**
     * Assigned by initSharedPreferences in onCreate; every read of "OOBEProgress" and of the TAR
     * boot key goes through this handle.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * True from onResume until onPause; the loading animation and the media controls launch do
     * nothing while it is false.
     */
    private static boolean isActivityVisible = false;
    /**
     * Set through setMusicExpectedFlag; on the next onResume a true value shows the loading
     * animation and holds the idle screen, and onPause clears it so it applies to a single resume.
     */
    private static boolean musicExpected = false;
    /**
     * Cached copy of the stored onboarding step; it is re-read from preferences before each
     * decision because other screens can advance it between callbacks.
     */
    private static int oobeProgress;

    //Flag to check if service is bound
    private boolean mBound = false;

    // Defines callbacks for service binding, passed to bindService()
    private final ServiceConnection connection = new ServiceConnection() {

        // Runs on the main thread after bindService succeeds; subscriptions are added here rather
        // than in onCreate so that UI events only reach this activity while the service is bound.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Bound to AlexaInteractionService, cast the IBinder and get the service instance
            AlexaInteractionService.AlexaInteractionServiceBinder binder = (AlexaInteractionService.AlexaInteractionServiceBinder) iBinder;
            // Kept so the activity holds the bound service instance; cleared again in
            // onServiceDisconnected.
            mService = binder.getService();
            mBound = true;
            oobeProgress = sharedPreferences.getInt("OOBEProgress", 0);
            Log.info(TAG, "Service connected");

            // Subscribes only once onboarding has reached the education step or is complete;
            // earlier steps are handled by OOBEActivity, which onCreate has already started.
            if (oobeProgress >= OOBEProgress.OOBE_EDUCATION_SCREEN.getStepIndex() || oobeProgress == OOBEProgress.OOBE_COMPLETED.getStepIndex()) {
                // All six state keys share uiUpdateEvent, so updateAlexaStateUI receives every
                // state change and switches on the new state.
                componentRouter.listenTo("StateUpdate:" + AlexaState.Idle.getValue(), uiUpdateEvent);
                componentRouter.listenTo("StateUpdate:" + AlexaState.Listening.getValue(), uiUpdateEvent);
                componentRouter.listenTo("StateUpdate:" + AlexaState.Thinking.getValue(), uiUpdateEvent);
                componentRouter.listenTo("StateUpdate:" + AlexaState.Speaking.getValue(), uiUpdateEvent);
                componentRouter.listenTo("StateUpdate:" + AlexaState.Connecting.getValue(), uiUpdateEvent);
                componentRouter.listenTo("StateUpdate:" + AlexaState.Expecting.getValue(), uiUpdateEvent);
                // These listeners come from the speakingStateFragment instance built in onCreate,
                // so caption, SMS and card content go to that same fragment object even before it
                // is on screen.
                componentRouter.listenTo("DisplayContent:CaptionCard", speakingStateFragment.getCaptionDisplayListener());
                componentRouter.listenTo("DisplayContent:sendSMSResponseCard", speakingStateFragment.getSendSMSResponseListener());
                componentRouter.listenTo("DisplayContent:smsFailedToSendCard", speakingStateFragment.getSMSFailedToSendListener());
                componentRouter.listenTo("UpdatingLatestCaptionString", updateLatestCaptionEvent);
                componentRouter.listenTo("DisplayContent:Card", speakingStateFragment.getCardDisplayListener());
                // The listeners from here on are created inline and no reference is kept, so
                // onServiceDisconnected removes them by key alone.
                componentRouter.listenTo("InteractionEvent:Internet Disconnected", new ComponentListener((Object errorData) -> showInternetErrorScreen()));
                componentRouter.listenTo("NativeServiceInternetConnected", new ComponentListener((Object errorData) -> setInternetConnected()));
                componentRouter.listenTo("NativeServiceInternetDisconnected", new ComponentListener((Object errorData) -> setInternetDisconnected()));
                componentRouter.listenTo("InteractionEvent:reconnect", new ComponentListener((Object errorData) -> showReconnectScreen()));
                componentRouter.listenTo("InteractionEvent:Show Idle Screen", new ComponentListener((Object errorData) -> showIdleScreen()));
                componentRouter.listenTo("ResetIsAlexaConnectingFlag", new ComponentListener((Object isConnecting) -> resetIsAlexaConnecting((Boolean) isConnecting)));
                componentRouter.listenTo("ShowLoadingAnimation", new ComponentListener((Object loadingData) -> showLoadingAnimation()));
                componentRouter.listenTo("HideLoadingAnimation", new ComponentListener((Object loadingData) -> hideLoadingAnimation((boolean) loadingData)));
                componentRouter.listenTo("LaunchMediaControls", new ComponentListener((Object mediaPlaybackData) -> launchMediaControls()));
                // Unlike the other inline handlers, this listener is a field so onDestroy can
                // remove exactly this one from the shared key.
                componentRouter.listenTo("AuthStatusChange", authStatusChangeListener);
                componentRouter.listenTo("ClearReceivedCaptions", speakingStateFragment.getClearCaptionsListener());
                componentRouter.listenTo("ReinvokedFromListeningState", new ComponentListener((Object state) -> setReinvokedFromListeningState()));
                componentRouter.listenTo("ShowOOBEEducationScreen", new ComponentListener((Object errorData) -> showEducationScreen()));
                componentRouter.listenTo("ShowOOBEFinishScreen", new ComponentListener((Object errorData) -> showOOBEFinishScreen()));
                // Resuming onboarding: the hint bank is filled before the education or finish
                // screen, since those screens run with the same state flow as the main screens.
                if (oobeProgress == OOBEProgress.OOBE_EDUCATION_SCREEN.getStepIndex()) {
                    initHintBank();
                    showEducationScreen();
                } else if (oobeProgress == OOBEProgress.OOBE_FINISHED_SCREEN.getStepIndex()) {
                    initHintBank();
                    showOOBEFinishScreen();
                } else {
                    // Onboarding done: choose the first screen from the launch intent, then check
                    // connectivity; the check runs on its own thread so this callback returns
                    // without waiting for it.
                    checkForIngressTypeAndLaunchApp(MainActivity.this.getIntent(), false);
                    new Thread(() -> ConnectionManager.getInstance().verifyInternetConnection()).start();
                }
            }
        }

        // Only runs when the service connection is lost without an explicit unbind; onDestroy also
        // calls it by hand so the same cleanup happens on teardown.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBound = false;
            Log.info(TAG, "Service disconnected");
            // Uses the same progress test as onServiceConnected, so it removes the same keys that
            // were added, except AuthStatusChange, which onDestroy removes with its listener
            // reference.
            oobeProgress = sharedPreferences.getInt("OOBEProgress", 0);

            if (oobeProgress >= OOBEProgress.OOBE_EDUCATION_SCREEN.getStepIndex() || oobeProgress == OOBEProgress.OOBE_COMPLETED.getStepIndex()) {
                // The state keys are removed with uiUpdateEvent passed in, matching how they were
                // registered; the keys after them are removed by key alone.
                componentRouter.stopListening("StateUpdate:" + AlexaState.Listening.getValue(), uiUpdateEvent);
                componentRouter.stopListening("StateUpdate:" + AlexaState.Thinking.getValue(), uiUpdateEvent);
                componentRouter.stopListening("StateUpdate:" + AlexaState.Speaking.getValue(), uiUpdateEvent);
                componentRouter.stopListening("StateUpdate:" + AlexaState.Idle.getValue(), uiUpdateEvent);
                componentRouter.stopListening("StateUpdate:" + AlexaState.Connecting.getValue(), uiUpdateEvent);
                componentRouter.stopListening("StateUpdate:" + AlexaState.Expecting.getValue(), uiUpdateEvent);
                componentRouter.stopListening("DisplayContent:CaptionCard");
                componentRouter.stopListening("UpdatingLatestCaptionString");
                componentRouter.stopListening("DisplayContent:sendSMSResponseCard");
                componentRouter.stopListening("DisplayContent:smsFailedToSendCard");
                componentRouter.stopListening("DisplayContent:Card");
                componentRouter.stopListening("InteractionEvent:Internet Disconnected");
                componentRouter.stopListening("NativeServiceInternetConnected");
                componentRouter.stopListening("NativeServiceInternetDisconnected");
                componentRouter.stopListening("InteractionEvent:reconnect");
                componentRouter.stopListening("InteractionEvent:Show Idle Screen");
                componentRouter.stopListening("ShowLoadingAnimation");
                componentRouter.stopListening("HideLoadingAnimation");
                componentRouter.stopListening("LaunchMediaControls");
                componentRouter.stopListening("ResetIsAlexaConnectingFlag");
                componentRouter.stopListening("ClearReceivedCaptions");
                componentRouter.stopListening("ReinvokedFromListeningState");
                componentRouter.stopListening("ShowOOBEEducationScreen");
                componentRouter.stopListening("ShowOOBEFinishScreen");
            }
        }
    };
    private ImageView alexaLogo;
    private FragmentManager fragmentManager;
    private IdleStateFragment idleStateFragment;
    private ListeningStateFragment listeningStateFragment;
    private ThinkingStateFragment thinkingStateFragment;
    private SpeakingStateFragment speakingStateFragment;
    private ErrorFragment errorFragment;
    /**
     * Shared singleton; this class reads the previous state through getInstance directly rather
     * than through this field.
     */
    private AlexaStateManager alexaStateManager;
    private ComponentRouter componentRouter;
    private AlexaInteractionService mService;
    /**
     * Built in onCreate after bindService is called; binding callbacks are delivered later on the
     * main thread, so this field is set before onServiceConnected uses it.
     */
    private ComponentListener uiUpdateEvent;
    private ComponentListener updateLatestCaptionEvent;
    // Removed in onDestroy; the key is shared with the other activities' own listeners.
    private final ComponentListener authStatusChangeListener = new ComponentListener((Object logoutData) -> logout());
    private MediaBrowserCompat mediaBrowser;
    private InternetConnection internetConnection;
    /**
     * Set only through the ResetIsAlexaConnectingFlag event; while true, a request to show the
     * idle or education screen becomes a new button press and the flag is reset to false.
     */
    private boolean isAlexaConnecting;
    /**
     * True only while the last state change was to Expecting; Idle, Speaking and Connecting set it
     * back to false.
     */
    private static boolean isMultiTurn;
    /**
     * Updated by the UpdatingLatestCaptionString event and read by other classes through
     * getLatestCaption.
     */
    private static String latestCaption;
    /**
     * Set when a stem button starts an interaction and cleared by onNewIntent; it decides whether
     * the haptic effect plays when an interaction is restarted from the listening state.
     */
    private boolean hapticsNeeded;
    private boolean coldStart;
    /**
     * Kept so onStop can interrupt the location lookup started in onStart if it is still running.
     */
    private Thread lastLocationThread;
    private Vibrator vibrator;
    /**
     * Set by the ReinvokedFromListeningState event; the next Idle state then starts a fresh
     * interaction instead of showing a screen, and clears the flag.
     */
    private boolean reinvokedFromListeningState;

    static {
        // Runs once when the class is loaded, before any instance is created or any static method
        // of this class is called.
        NativeLoaderWrapper.init();
    }

    public static AudioManager getAudioManager() {
        return audioManager;
    }

    public static MediaControllerCompat getClientMediaController() {
        return clientMediaController;
    }

    public static void setThinkingStateCancelled(boolean state) {
        thinkingStateCancelled = state;
    }

    public static boolean isActivityOnForeground() {
        return isActivityVisible;
    }

    /**
     * Example: asked for RECORD_AUDIO and READ_CONTACTS with only READ_CONTACTS denied, it
     * requests just READ_CONTACTS with the given code and returns false; the answer arrives later
     * in onRequestPermissionsResult. An empty array, or one whose permissions are all granted,
     * returns true with no request.
     */
    public static boolean validatePermissionsAvailable(String[] permissions, int permissionCode) {
        Log.debug(TAG, "Validating if the required permissions have been granted already");
        String[] permissionsNotGiven = Arrays.stream(permissions).filter(permission -> {
            return (mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED);
        }).toArray(String[]::new);

        if (permissionsNotGiven.length > 0) {
            Log.debug(TAG, "Requesting missing permissions");
            mActivity.requestPermissions(permissionsNotGiven, permissionCode);
            return false;
        }
        return true;
    }

    /**
     * Returns "Android" only for DEVICE_TYPE_ANDROID; every other value the helper returns maps to
     * "iOS". Returns null while no activity instance with a context exists.
     */
    public static String getPhoneType() {
        if (mActivity != null && mActivity.getApplicationContext() != null) {
            int phoneType = PhoneTypeHelper.Companion.getPhoneDeviceType(mActivity.getApplicationContext());
            if (phoneType == PhoneTypeHelper.DEVICE_TYPE_ANDROID) {
                return "Android";
            } else {
                return "iOS";
            }
        }
        return null;
    }

    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static boolean getIsMultiTurn() {
        return isMultiTurn;
    }

    public static String getLatestCaption() {
        return latestCaption;
    }

    //Called on auth status change; logs out from the app when OOBE progress is -1
    private synchronized void logout() {
        // A missing key reads as -10, so it never matches -1 and does not log out; synchronized so
        // two auth events on different threads cannot start logout together.
        if (sharedPreferences.getInt("OOBEProgress", -10) == -1) {
            LogoutModule.getInstance().logoutFromApp(getApplicationContext(), connection);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.setLogger(JNILog.getInstance());
        Log.debug(TAG, "In onCreate");
        ConnectionManager.getInstance().setDeviceNetworkInterface(DeviceNetworkMonitor.getInstance());
        setTheme(R.style.alexaTheme);
        super.onCreate(savedInstanceState);
        MetricsHelper.setAppLaunchTime();

        // Builds the Gson singleton on a worker thread so later callers find it ready rather than
        // building it on the main thread.
        ExecutorProvider.getInstance().getExecutor().submit(() -> GsonSingleton.getInstance());

        // Stored before anything else runs so the static helpers such as getPhoneType and
        // validatePermissionsAvailable can use this instance.
        mActivity = this;
        // Built here rather than statically because the messages are string resources that need
        // this activity's Resources.
        permissionErrorStringMap = new HashMap<String, String>() {
            {
                put(Manifest.permission.READ_PHONE_STATE, MainActivity.this.getResources().getString(R.string.calling_permission_needed));
                put(Manifest.permission.RECORD_AUDIO, MainActivity.this.getResources().getString(R.string.audio_recording_permission_needed));
                put(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.this.getResources().getString(R.string.location_permission_needed));
                put(Manifest.permission.READ_CONTACTS, MainActivity.this.getResources().getString(R.string.contacts_permission_needed));
            }
        };

        audioManager = getSystemService(AudioManager.class);
        // These helpers receive the application context rather than this activity, so they can
        // outlive this instance.
        AppLaunchDAL.getInstance().setContext(AlexaOnWearOSApplication.getContext());
        SmsMessengerDAL.getInstance().setContext(AlexaOnWearOSApplication.getContext());
        SmsSendingHelper.getInstance().setContext(AlexaOnWearOSApplication.getContext());

        // create all the fragments which will be replaced in the container view.
        idleStateFragment = new IdleStateFragment();
        listeningStateFragment = new ListeningStateFragment();
        thinkingStateFragment = new ThinkingStateFragment();
        speakingStateFragment = new SpeakingStateFragment();
        errorFragment = new ErrorFragment();
        fragmentManager = getSupportFragmentManager();
        alexaStateManager = AlexaStateManager.getInstance();
        componentRouter = ComponentRouter.getInstance();
        internetConnection = InternetConnection.INSTANCE;
        initSharedPreferences();

        Log.debug(TAG, "Copying cacert.pem file to certs directory");
        // The certificate file is copied into the app's data directory, the parent of the files
        // directory, before the service is bound.
        AndroidCAcertpem.copyCertFile(getAssets(), getFilesDir().getParent());
        coldStart = getIntent().hasExtra("TAR_COLD_BOOT_INTENT");
        setContentView(R.layout.activity_main);
        alexaLogo = findViewById(R.id.alexa_logo);
        Bundle extras = getIntent().getExtras();
        oobeProgress = sharedPreferences.getInt("OOBEProgress", 0);

        // Cold start scenario from edge events(Watch tile or complication)
        if (oobeProgress == OOBEProgress.OOBE_COMPLETED.getStepIndex() && extras != null
                && (extras.containsKey("TileOnClickEvent") || extras.containsKey("ComplicationOnClickEvent"))) {
            alexaLogo.setVisibility(View.VISIBLE);
        }

        // Drops any binding this instance already holds so bindService below never leaves two
        // bindings on the same connection.
        unbindServiceIfRequired();
        Intent intent = new Intent(this, AlexaInteractionService.class);
        Log.debug(TAG, "AlexaInteractionService bind initiated from Main Activity");
        // BIND_AUTO_CREATE starts the service if it is not running; the call returns at once and
        // onServiceConnected follows later.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);

        // Asks for a security provider update in the background; the outcome comes back through
        // this class's ProviderInstallListener methods.
        ProviderInstaller.installIfNeededAsync(this, this);

        uiUpdateEvent = new ComponentListener((Object stateData) -> updateAlexaStateUI((AlexaStateChangeEvent) stateData));
        updateLatestCaptionEvent = new ComponentListener((Object caption) -> updateLatestCaption((String) caption));
        oobeProgress = sharedPreferences.getInt("OOBEProgress", 0);

        // Onboarding has not reached the education step: hand off to OOBEActivity, which also
        // finishes this activity.
        if (oobeProgress != OOBEProgress.OOBE_COMPLETED.getStepIndex() && oobeProgress < OOBEProgress.OOBE_EDUCATION_SCREEN.getStepIndex()) {
            showOOBE();
        }
    }

    /**
     * Clears the task so the back button cannot return to this activity, then finishes it;
     * cold-start latency is recorded first because this is the first screen shown.
     */
    private void showOOBE() {
        MetricsHelper.recordColdStartLatency();
        Intent intent = new Intent(this, OOBEActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Launcher start: records cold-start latency, fills the hint bank, then shows the idle screen.
     */
    private void showIdle() {
        MetricsHelper.recordColdStartLatency();
        initHintBank();
        showIdleScreen();
    }

    /**
     * Edge or button start: instead of showing idle, it fires the same button-press event a stem
     * key sends, so the app goes straight to listening.
     */
    private void showListening() {
        MetricsHelper.recordColdStartLatency();
        initHintBank();
        componentRouter.trigger("InteractionEvent:AlexaButtonPress");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.debug(TAG, "In onStart");
        if (Utils.isLocationPermissionGranted(getApplicationContext())) {
            DeviceGeolocationDAL.getInstance().notifyOnGeolocationServiceAccessChangeOnDevice("ENABLED");
            // Skips the location refresh when the previous assistant state was Listening, Thinking
            // or Speaking.
            if (isAlexaStateValidForLocation()) {
                // Send the last known location to the native layer off the main thread
                lastLocationThread = new Thread(() -> {
                    if (!XAppRunner.getInstance().getState().equals("NONE")) {
                        try {
                            DeviceGeolocationDAL.getInstance().notifyLocationChangedOnDevice(DeviceGeolocationDAL.getInstance().getLastLocation());
                        } catch(Exception ex) {
                            Log.warn(TAG, "getLastLocation thread interrupted");
                        }
                    }
                });
                lastLocationThread.start();
            }
        }

        // initMediaBrowser creates a browser only when none exists, so after a suspend the next
        // onStart builds a fresh one.
        initMediaBrowser();
        if (!mediaBrowser.isConnected()) {
            try {
                // MediaBrowserCompat.connect throws IllegalStateException if called while a
                // connection attempt is already under way; it is logged so onStart does not crash.
                mediaBrowser.connect();
            } catch (IllegalStateException e) {
                Log.error(TAG, "IllegalStateException occurred while trying to connect to media browser: " + e.getMessage());
            } catch (Exception e) {
                Log.error(TAG, "Exception occurred while trying to connect to media browser: " + e.getMessage());
            }
        }
    }

    /**
     * Reads the previous state rather than the current one; any previous state other than
     * Listening, Thinking or Speaking allows the location update.
     */
    private boolean isAlexaStateValidForLocation() {
        return (AlexaStateManager.getInstance().getAlexaStatePrev() != AlexaState.Listening) &&
                (AlexaStateManager.getInstance().getAlexaStatePrev() != AlexaState.Thinking) &&
                (AlexaStateManager.getInstance().getAlexaStatePrev() != AlexaState.Speaking);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.debug(TAG, "In onResume");
        isActivityVisible = true;
        // Cleared on each resume so onStop cancels the interaction unless something sets the flag
        // again before the activity stops.
        XAppRunner.getInstance().setAlexaEnablementSpeechExpected(false);
        if (musicExpected) {
            ComponentRouter.getInstance().trigger("ShowLoadingAnimation");
            IdleStateFragment.setHoldScreenActive(true);
        }
        ConnectionManager.getInstance().setIsAppForeground(true);
        try {
            // Cancels the delayed metrics push that onStop queued, since the app is in use again;
            // WorkManager.getInstance throws IllegalStateException if WorkManager is not
            // initialized, which is logged.
            WorkManager.getInstance(this).cancelAllWorkByTag(PushMetricsWorker.class.getSimpleName());
            Log.debug(TAG, "Push all metrics worker has been cancelled");
        } catch (IllegalStateException e) {
            Log.error(TAG, "Error while cancelAllWorkByTag for PushMetricsWorker " + e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.debug(TAG, "In onPause");
        // Must run before isActivityVisible is set to false, because hideLoadingAnimation does
        // nothing once the activity is not in the foreground; true also lets the screen time out
        // again.
        hideLoadingAnimation(true);
        ConnectionManager.getInstance().setIsAppForeground(false);
        IdleStateFragment.setHoldScreenActive(false);
        isActivityVisible = false;
        componentRouter.trigger("ListeningCancel");
        musicExpected = false;
        // Runs on every pause, after the foreground flags are cleared.
        Utils.attemptWinbackNotificationTrigger();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.debug(TAG, "In onStop");
        XAppRunner xAppRunner = XAppRunner.getInstance();
        // An expected enablement speech is left playing; otherwise the current interaction is
        // cancelled when the activity stops.
        if (xAppRunner.getAlexaEnablementSpeechExpected()) {
            Log.debug(TAG, "Not canceling Alexa speech as enablement speech is expected");
        } else {
            xAppRunner.sendCancelAlexaInteractionMessage();
        }
        // The DISABLED notice is only sent when XAppRunner's state is not "NONE", the same test
        // the location thread uses.
        if (!Objects.equals(XAppRunner.getInstance().getState(), "NONE")) {
            DeviceGeolocationDAL.getInstance().notifyOnGeolocationServiceAccessChangeOnDevice("DISABLED");
        }
        if (lastLocationThread != null) {
            lastLocationThread.interrupt();
        }

        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
        }

        // Queues the metrics push with a delay; onResume cancels it if the user comes back first.
        startPushMetricsWorker();
        // Sent last so other components return to idle after this activity has released its
        // resources.
        componentRouter.trigger("InteractionEvent:Idle");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindServiceIfRequired();
        // Unbinding does not call onServiceDisconnected, so its listener removal runs here.
        connection.onServiceDisconnected(null);
        componentRouter.stopListening("AuthStatusChange", authStatusChangeListener);
        isActivityVisible = false;
        Log.debug(TAG, "In onDestroy");
    }

    /**
     * unbindService with a connection that is not bound throws IllegalArgumentException, so the
     * mBound check guards the call; mBound is cleared at once because unbinding does not call
     * onServiceDisconnected.
     */
    private void unbindServiceIfRequired() {
        //Unbind if already bound to service
        if (mBound) {
            unbindService(connection);
            mBound = false;
            Log.info(TAG, "AlexaInteractionService unbound in Main Activity");
       }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Intercept the keycodes of the stem buttons
        if ((keyCode == KeyEvent.KEYCODE_STEM_1) || (keyCode == KeyEvent.KEYCODE_STEM_2)) {
            if(mBound) {
                //Trigger Local PTT only if async reconnection is not in progress
                if (!MetricsHelper.isReconnectionInProgress()) {
                    MetricsHelper.recordInvocation(MetricsConstants.InvocationType.PHYSICAL_BUTTON_CLICK);
                    speakingStateFragment.resetCaptionOnHold();
                    // Marks this interaction as started by a physical button so a restart from the
                    // listening state can vibrate.
                    hapticsNeeded = true;
                    componentRouter.trigger("InteractionEvent:AlexaButtonPress");
                }
                Log.info(TAG, "PTT Physical Button clicked");
            }
            else {
                Log.info(TAG, "Service not bound when pressing physical button");
                return false;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created lazily; the callbacks use this activity as context and store the controller in the
     * static field.
     */
    private void initMediaBrowser() {
        if (mediaBrowser == null) {
            mediaBrowser = new MediaBrowserCompat(this,
                    new ComponentName(this, AlexaMediaBrowserServiceCompat.class),
                    new MediaBrowserCompat.ConnectionCallback() {
                        @Override
                        public void onConnected() {
                            Log.debug(TAG, "Main Activity connected with AlexaMediaBrowserServiceCompat");
                            MediaSessionCompat.Token token = mediaBrowser.getSessionToken();
                            clientMediaController = new MediaControllerCompat(MainActivity.this, token);
                            // Also attaches the controller to this activity, besides storing it
                            // for getClientMediaController.
                            MediaControllerCompat.setMediaController(MainActivity.this, clientMediaController);
                        }

                        @Override
                        public void onConnectionSuspended() {
                            Log.debug(TAG, "Main Activity connection suspended with AlexaMediaBrowserServiceCompat");
                            // Dropping the browser here makes initMediaBrowser build a new one on
                            // the next onStart; the media controller is left in place.
                            mediaBrowser = null;
                        }
                    },
                    null);
        }
    }

    /**
     * Clears any held caption and hides the logo, then shows idle unless a connection was pending.
     */
    private void showIdleScreen() {
        speakingStateFragment.resetCaptionOnHold();
        setAlexaLogoGone();

        // A connection that was pending when idle was requested turns into a new button press, so
        // the user lands in listening rather than idle; the flag is reset first through the
        // router.
        if (isAlexaConnecting) {
            componentRouter.trigger("ResetIsAlexaConnectingFlag", false);
            componentRouter.trigger("InteractionEvent:AlexaButtonPress");
        } else {
            // commitAllowingStateLoss because this can be reached from router events after the
            // activity has saved its state, where commit would throw IllegalStateException.
            fragmentManager.beginTransaction()
                            .replace(R.id.main_fragment_container_view, idleStateFragment)
                            .setReorderingAllowed(true)
                            .commitAllowingStateLoss();
        }
    }

    /**
     * Handles every router state change; the fragment swap depends on the new state and, for Idle
     * and Connecting, on the state it came from.
     */
    private void updateAlexaStateUI(AlexaStateChangeEvent event) {
        Log.debug(TAG, "New State: " + event.getNewState() + ", Original State: " + event.getOriginalState());
        switch (event.getNewState()) {
            case Idle:
                isMultiTurn = false;
                // Restart case: instead of showing idle, rotate the hints, optionally vibrate,
                // reset the listening view if it was listening, and press the button again to
                // start a new turn.
                if (reinvokedFromListeningState) {
                    HintBankHelper.getInstance().cycleThroughHints();
                    // Vibrates only when the interaction came from a stem button and the haptics
                    // setting allows it.
                    if (hapticsNeeded && Utils.isHapticsEnabled(getApplicationContext())) {
                        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(Constants.INVOCATION_ENTER_HAPTIC_EFFECT);
                    }
                    // Posted to the UI thread because it touches the listening fragment's views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (event.getOriginalState() == AlexaState.Listening) {
                                listeningStateFragment.resetListeningStateFragment();
                            }
                        }
                    });
                    // Cleared before the new button press so the Idle that ends the next
                    // interaction shows a screen as usual.
                    reinvokedFromListeningState = false;
                    componentRouter.trigger("InteractionEvent:AlexaButtonPress");
                } else {
                    // Idle after Listening, Thinking or Connecting picks a screen from onboarding
                    // progress; Idle after Speaking keeps the speaking screen and its captions on
                    // display.
                    if (event.getOriginalState() != AlexaState.Speaking) {
                        SpeakerFocusManager.notifyLastPlayingAlexaAudioOutputStopped();
                        oobeProgress = sharedPreferences.getInt("OOBEProgress", 0);
                        // Example: with progress at the education step, an Idle coming from
                        // Listening moves on to the finish screen, while one coming from Thinking
                        // or Connecting shows the education screen again; other progress values
                        // change no screen here.
                        if (oobeProgress == OOBEProgress.OOBE_COMPLETED.getStepIndex()) {
                            showIdleScreen();
                        } else if ((oobeProgress == OOBEProgress.OOBE_EDUCATION_SCREEN.getStepIndex()) && (event.getOriginalState() == AlexaState.Listening)) {
                             showOOBEFinishScreen();
                        } else if ((oobeProgress == OOBEProgress.OOBE_EDUCATION_SCREEN.getStepIndex()) && ((event.getOriginalState() == AlexaState.Thinking) ||
                                (event.getOriginalState() == AlexaState.Connecting))) {
                          showEducationScreen();
                        }
                        Utils.setCurrentAlexaState(AlexaState.Idle);
                    } else {
                        SpeakerFocusManager.notifyLastPlayingAlexaAudioOutputStopped();
                        // A launch deferred until speech ended is carried out now and its flag is
                        // cleared, so it happens at most once.
                        if (EMPAdapterControlDAL.getInstance().isSpotifyLaunchWaiting()) {
                            EMPAdapterControlDAL.getInstance().setSpotifyLaunchWaiting(false);
                            SpotifyHelper.launchSpotify(getApplicationContext());
                        }
                    }
                }
                break;

            case Listening:
                // Any screen change hides the cold-start logo first.
                setAlexaLogoGone();
                fragmentManager.beginTransaction()
                        .replace(R.id.main_fragment_container_view, listeningStateFragment)
                        .setReorderingAllowed(true)
                        .commit();

                Utils.setCurrentAlexaState(AlexaState.Listening);
                break;

            case Thinking:
                // Clears any cancel left over from an earlier turn, so only a cancel made during
                // this Thinking stage drops the coming response.
                setThinkingStateCancelled(false);
                fragmentManager.beginTransaction()
                        .replace(R.id.main_fragment_container_view, thinkingStateFragment)
                        .setReorderingAllowed(true)
                        .commit();

                Utils.setCurrentAlexaState(AlexaState.Thinking);
                break;

            case Speaking:
                // A response that arrives after the user cancelled during Thinking is not shown:
                // the interaction is cancelled, captions are cleared and the flag is reset.
                if (!thinkingStateCancelled) {
                    isMultiTurn = false;
                    // Perceived latency is recorded when the response is first shown.
                    MetricsHelper.recordUserPerceivedLatency();
                    fragmentManager.beginTransaction()
                            .replace(R.id.main_fragment_container_view, speakingStateFragment)
                            .setReorderingAllowed(true)
                            .commit();

                    // If the speaking state fragment already exists, swap the reinvoke button for the cancel button
                    if (speakingStateFragment.getSpeakingStateFragmentCreated()) {
                        replaceReinvokeWithCancelButton();
                    }

                    Utils.setCurrentAlexaState(AlexaState.Speaking);
                } else {
                    XAppRunner.getInstance().sendCancelAlexaInteractionMessage();
                    componentRouter.trigger("ClearReceivedCaptions");
                    setThinkingStateCancelled(false);
                }
                break;

            case Connecting:
                isMultiTurn = false;
                // Going from Listening straight to Connecting means the connection dropped
                // mid-request, so the stored state is marked offline and the error screen is
                // shown.
                if (event.getOriginalState() == AlexaState.Listening) {
                    internetConnection.setState(false);
                    showInternetErrorScreen();
                }
                Utils.setCurrentAlexaState(AlexaState.Connecting);
                break;

            case Expecting:
                // Expecting means the assistant awaits a follow-up reply, so getIsMultiTurn
                // reports true until the next Idle, Speaking or Connecting.
                isMultiTurn = true;
                Utils.setCurrentAlexaState(AlexaState.Expecting);
                break;
        }
    }

    /**
     * The views are looked up on the calling thread and only changed inside the posted runnable.
     */
    private void replaceReinvokeWithCancelButton() {
        ImageView alexaReInvokeButton = findViewById(R.id.reinvoke_alexa_button);
        ImageView alexaCancelButton = findViewById(R.id.speaking_state_cancel_button);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not on screen yet: the fragment's new views show the cancel button already.
                if (alexaReInvokeButton == null) {
                    return;
                }
                alexaReInvokeButton.setVisibility(View.GONE);
                alexaCancelButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Bundle bundle = new Bundle();
        bundle.putBoolean("MainActivityPermissionDenied", true);
        List<String> permissionsNotGiven = new ArrayList<>();

        int i = 0;
        // Example: RECORD_AUDIO and READ_CONTACTS both denied, with the rationale check true for
        // the first and false for the second; the first goes on the list, then the second shows
        // the error screen, empties the list and breaks, so nothing is asked again.
        while (i < permissions.length) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                Log.debug(TAG, "Permission denied from MainActivity: " + permissions[i]);
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    bundle.putString("Error String", permissionErrorStringMap.get(permissions[i]));
                    bundle.putBoolean("Permanence", !shouldShowRequestPermissionRationale(permissions[i]));
                    fragmentManager.beginTransaction()
                            .replace(R.id.main_fragment_container_view, PermissionErrorScreenFragment.class, bundle)
                            .setReorderingAllowed(true)
                            .commit();
                    // Emptied so a permanent denial is not followed by asking again for
                    // permissions that were denied earlier in the loop.
                    permissionsNotGiven = new ArrayList<>();
                    break;
                } else {
                    permissionsNotGiven.add(permissions[i]);
                }
            }
            ++i;
        }
        // Permissions that were denied without a permanent denial are asked for again with the
        // same request code, so this method runs again with the new answers.
        if (permissionsNotGiven.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsNotGiven.toArray(new String[permissionsNotGiven.size()]), requestCode);
        } else {
            // i equals the array length only when the loop ran to the end without a break; with
            // nothing to retry, every permission was granted, and for the interaction request code
            // the button press that needed them is resumed.
            if (requestCode == Constants.INTERACTION_SERVICE_PERMISSIONS_CODE && i == permissions.length) { //checking if all permissions are granted
                componentRouter.trigger("InteractionEvent:AlexaButtonPress");
            }
        }
    }

    /**
     * The bundle names the fragment the error screen returns to: idle once onboarding is done,
     * otherwise the education screen.
     */
    private void showInternetErrorScreen() {
        setAlexaLogoGone();
        Bundle bundle = ErrorBundle.createErrorBundle("Internet", R.id.main_fragment_container_view, (Utils.oobeCompleted() ? "IdleStateFragment" : "EducationScreenFragment"));
        // commitAllowingStateLoss, because internet-loss events can arrive after the activity has
        // saved its state.
        fragmentManager.beginTransaction()
                        .replace(R.id.main_fragment_container_view, ErrorFragment.class, bundle)
                        .setReorderingAllowed(true)
                        .commitAllowingStateLoss();
    }

    private void initSharedPreferences() {
        // MODE_PRIVATE keeps the file readable by this app only; the same file name is used for
        // every read in this class.
        sharedPreferences = getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE);
    }

    /**
     * Called from the native-service connectivity events to keep the shared InternetConnection
     * state current.
     */
    private void setInternetConnected() {
        internetConnection.setState(true);
    }

    private void setInternetDisconnected() {
        internetConnection.setState(false);
    }

    /**
     * Shown on a reconnect event; it uses plain commit, unlike the error and onboarding screens.
     */
    private void showReconnectScreen() {
        setAlexaLogoGone();
        fragmentManager.beginTransaction()
                        .replace(R.id.main_fragment_container_view, LoadingScreenFragment.class, null)
                        .setReorderingAllowed(true)
                        .commit();
    }

    /**
     * Builds 19 common hints, adds 4 workout hints on API level R (30) or later when the device's
     * first system locale is en-US, giving 23, then shuffles them so the order differs on each
     * fill.
     */
    private void initHintBank() {
        int[] commonHintArray = {R.string.hint1_call_mom,
                R.string.hint4_play_house_music,
                R.string.hint6_play_my_playlist_on_spotify,
                R.string.hint7_set_a_10_min_timer,
                R.string.hint8_remind_me_to_make_a_call_at_3pm,
                R.string.hint9_order_sunscreen,
                R.string.hint10_whats_on_my_todo_list,
                R.string.hint11_turn_on_the_lights,
                R.string.hint12_what_are_my_notifications,
                R.string.hint13_what_can_you_do,
                R.string.hint14_tell_me_a_fact,
                R.string.hint15_tell_me_a_joke,
                R.string.hint16_whats_my_commute,
                R.string.hint17_whats_the_weather,
                R.string.hint18_will_it_rain_tomorrow,
                R.string.hint20_skip_this_song,
                R.string.hint21_whats_on_my_calendar,
                R.string.hint22_add_popcorn_to_my_shopping_list,
                R.string.hint24_create_a_shopping_list};

        ArrayList<String> hints = new ArrayList<>();
        for (int hint : commonHintArray) {
            hints.add(getResources().getString(hint));
        }

        // The check reads the system configuration's locale, not this app's resources, so an
        // app-level language setting does not change which hints are added.
        if (Utils.getAndroidBuildVersionSDK() >= Build.VERSION_CODES.R && "en-US".equals(Resources.getSystem().getConfiguration().getLocales().get(0).toLanguageTag())) {
            hints.add(getResources().getString(R.string.hint2_start_my_workout));
            hints.add(getResources().getString(R.string.hint3_pause_my_run));
            hints.add(getResources().getString(R.string.hint5_resume_my_walk));
            hints.add(getResources().getString(R.string.hint25_end_my_workout));
        }

        // HintBankHelper receives the shuffled list; cycleThroughHints in the Idle restart path
        // moves through it.
        Collections.shuffle(hints);
        HintBankHelper.getInstance().setHintBank(hints);
    }

    /**
     * Stored statically so other classes can read the newest caption through getLatestCaption.
     */
    private void updateLatestCaption(String caption) {
        latestCaption = caption;
    }

    /**
     * The logo is hidden even in the background; the dimming, animation and keep-screen-on flag
     * are only applied while the activity is in the foreground.
     */
    private void showLoadingAnimation() {
        setAlexaLogoGone();
        if (isActivityOnForeground()) {
            Log.debug(TAG, "Starting loading animation for upcoming event");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Views are looked up inside the runnable and null-checked, since the layout
                    // may not contain them when the event arrives.
                    FragmentContainerView mainContainerView = findViewById(R.id.main_fragment_container_view);
                    LottieAnimationView loadingAnimation = findViewById(R.id.loading_animation);
                    if (mainContainerView != null) {
                        mainContainerView.setAlpha(Constants.LOADING_VISIBLE_MAIN_ACTIVITY_CONTAINER_ALPHA);
                    }
                    if (loadingAnimation != null) {
                        loadingAnimation.setVisibility(View.VISIBLE);
                        loadingAnimation.playAnimation();
                    }
                    // Keeps the display on during the wait; only hideLoadingAnimation with true
                    // clears it again.
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    /**
     * screenTimeoutAllowed false stops the animation but leaves the screen held on; onPause passes
     * true.
     */
    private void hideLoadingAnimation(boolean screenTimeoutAllowed) {
        if (isActivityOnForeground()) {
            Log.debug(TAG, "Stopping the loading animation");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentContainerView mainContainerView = findViewById(R.id.main_fragment_container_view);
                    LottieAnimationView loadingAnimation = findViewById(R.id.loading_animation);
                    if (mainContainerView != null) {
                        mainContainerView.setAlpha(Constants.LOADING_GONE_MAIN_ACTIVITY_CONTAINER_ALPHA);
                    }
                    if (loadingAnimation != null) {
                        loadingAnimation.setVisibility(View.GONE);
                        loadingAnimation.pauseAnimation();
                    }
                    if (screenTimeoutAllowed) {
                        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }
    }

    private void launchMediaControls() {
        // Only on API level R or later and while in the foreground; it starts a fixed system
        // media-controls activity by its explicit component name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isActivityOnForeground()) {
            Log.debug(TAG, "Launching Media controls application");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.fossil.wearables.sysui",
                    "com.google.android.clockwork.sysui.experiences.media.MediaControlActivity"));
            startActivity(intent);
        }
    }

    /**
     * Sets the flag read by the Idle branch of updateAlexaStateUI.
     */
    private void setReinvokedFromListeningState() {
        reinvokedFromListeningState = true;
    }

    /**
     * Stores the flag sent with ResetIsAlexaConnectingFlag; showIdleScreen and showEducationScreen
     * send false.
     */
    private void resetIsAlexaConnecting(boolean isAlexaConnecting) {
        this.isAlexaConnecting = isAlexaConnecting;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.debug(TAG, "In onNewIntent");
        speakingStateFragment.resetCaptionOnHold();
        speakingStateFragment.onDestroy();
        oobeProgress = sharedPreferences.getInt("OOBEProgress", 0);
        if (oobeProgress != OOBEProgress.OOBE_COMPLETED.getStepIndex() && oobeProgress < OOBEProgress.OOBE_EDUCATION_SCREEN.getStepIndex()) {
            showOOBE();
        } else if (oobeProgress == OOBEProgress.OOBE_EDUCATION_SCREEN.getStepIndex()) {
            initHintBank();
            showEducationScreen();
        } else if (oobeProgress == OOBEProgress.OOBE_FINISHED_SCREEN.getStepIndex()) {
            initHintBank();
            showOOBEFinishScreen();
        } else {
            // Passes true so a launcher start leaves the current screen as it is, and clears
            // hapticsNeeded because this launch did not come from a stem key.
            checkForIngressTypeAndLaunchApp(intent, true);
            hapticsNeeded = false;
        }
    }

    /**
     * Routes one launch: an ongoing TAR flow wins, then tile, complication, voice-assist action,
     * and finally the launcher, in that order.
     */
    private void checkForIngressTypeAndLaunchApp(Intent intent, boolean newIntentFlag) {
        String tarBootIntent = getSharedPreferences().getString("TAR_COLD_BOOT_INTENT", null);
        // A stored TAR boot intent means that flow is still running, so it is resumed in its own
        // activity and this one finishes without showing any screen.
        if (tarBootIntent != null) {
            Log.d(TAG, "TAR is ongoing, hence launching TAR activity");
            TARUtils.showTARActivity(getApplicationContext(), tarBootIntent);
            finish();
        }
        else {
            Log.d(TAG, "From main activity, TAR is NOT ongoing");
            Bundle bundle = intent.getExtras();
            Log.debug(TAG, "Checking for type of launch intent " + intent.getAction());
            // Invocation from Edge event like tile click or complication click
            if (bundle != null && bundle.containsKey("TileOnClickEvent")) {
                MetricsHelper.recordAppIngress(MetricsConstants.IngressMethod.APP_TILE);
                MetricsHelper.recordInvocation(MetricsConstants.InvocationType.TILE_CLICK);
                Log.debug(TAG, "App launched via tile click");
                // The extra is removed from the activity's stored intent so a later call that
                // reads getIntent(), such as onServiceConnected after a rebind, does not start
                // listening a second time.
                getIntent().removeExtra("TileOnClickEvent");
                showListening();
            } else if (bundle != null && bundle.containsKey("ComplicationOnClickEvent")) {
                MetricsHelper.recordAppIngress(MetricsConstants.IngressMethod.WATCH_COMPLICATION);
                MetricsHelper.recordInvocation(MetricsConstants.InvocationType.COMPLICATION_CLICK);
                Log.debug(TAG, "App launched via complication click");
                getIntent().removeExtra("ComplicationOnClickEvent");
                showListening();
            } else if(intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VOICE_ASSIST)) {
                MetricsHelper.recordAppIngress(MetricsConstants.IngressMethod.HW_BUTTON);
                MetricsHelper.recordInvocation(MetricsConstants.InvocationType.PHYSICAL_BUTTON_CLICK);
                Log.debug(TAG, "App launched via voice assistant hardware button press");
                showListening();
            } else {
                // Invocation from app drawer launcher
                MetricsHelper.recordAppIngress(MetricsConstants.IngressMethod.APP_DRAWER);
                Log.debug(TAG, "App launched via app drawer");
                // A launcher start from onNewIntent records ingress but keeps the screen already
                // showing.
                if (!newIntentFlag) {
                    showIdle();
                }
            }
        }
    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent intent) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        if (googleApiAvailability.isUserResolvableError(errorCode)) {
            googleApiAvailability.showErrorNotification(this, errorCode);
            Log.error(TAG, "Device security provider, failed update");
        } else {
            Log.debug(TAG, "Device security provider, no update available");
        }
    }

    @Override
    public void onProviderInstalled() {
        Log.debug(TAG, "Device security provider, updated");
    }

    /**
     * Read on the next onResume, which shows the loading animation while music is expected.
     */
    public static void setMusicExpectedFlag(boolean expected) {
        musicExpected = expected;
    }

    /**
     * The work is unique by the worker's class name with ExistingWorkPolicy.KEEP, so a push
     * already queued keeps its original delay and the new request is dropped.
     */
    private void startPushMetricsWorker() {
        Log.debug(TAG, "In startPushMetricsWorker");
        try {
            OneTimeWorkRequest oneTimeWorkRequest =  new OneTimeWorkRequest.Builder(PushMetricsWorker.class)
                    .addTag(PushMetricsWorker.class.getSimpleName())
                    .setInitialDelay(MetricsConstants.PUSH_ALL_METRICS_WORKER_WAIT_TIME_SECOND, TimeUnit.SECONDS)
                    .build();
            WorkManager workManager = WorkManager.getInstance(this);
            workManager.enqueueUniqueWork(PushMetricsWorker.class.getSimpleName(),
                    ExistingWorkPolicy.KEEP,
                    oneTimeWorkRequest);
        } catch (IllegalStateException ex) {
            Log.error(TAG, "Error while creating PushMetricsWorker " + ex.getMessage());
        }
    }

    /**
     * Posts to the UI thread so router callbacks on any thread can call it; it does nothing if the
     * logo is not visible.
     */
    private void setAlexaLogoGone() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alexaLogo.getVisibility() == View.VISIBLE) {
                    alexaLogo.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * commitAllowingStateLoss because the ShowOOBEFinishScreen event and state changes can arrive
     * after the activity has saved its state.
     */
    private void showOOBEFinishScreen() {
        fragmentManager.beginTransaction()
                .replace(R.id.main_fragment_container_view, OOBEFinishedFragment.class, null)
                .setReorderingAllowed(true)
                .commitAllowingStateLoss();
    }

    /**
     * Mirrors showIdleScreen but falls back to the education screen instead of the idle screen.
     */
    private void showEducationScreen() {
        // If connecting after education screen ptt press, the expected flow should be converge to listening state, and not Idle.
        if (isAlexaConnecting) {
            componentRouter.trigger("ResetIsAlexaConnectingFlag", false);
            componentRouter.trigger("InteractionEvent:AlexaButtonPress");
        } else {
            fragmentManager.beginTransaction()
                    .replace(R.id.main_fragment_container_view, EducationScreenFragment.class, null)
                    .setReorderingAllowed(true)
                    .commitAllowingStateLoss();
        }
    }
}
