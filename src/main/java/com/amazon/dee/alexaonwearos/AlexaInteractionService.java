/*
 * Coordinates the voice interaction flow. onCreate initializes the enablement registry, registers
 * a network callback and a package-install receiver, gives the device abstraction layers the
 * application context, and enqueues a unique ConnectivityWorker. If WorkManager cannot be used, it
 * starts XAppRunner directly instead. ComponentRouter events are turned into AlexaStateManager
 * transitions and metrics, or into location, contact and network-interface updates. A button press
 * must pass the state, permission, phone-call, network and XAppRunner checks before the audio-in
 * layer hears of a tap. The state setters share wasListening and mHandler, and onDestroy undoes
 * the registrations.
 */
package com.amazon.dee.alexaonwearos;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.telecom.TelecomManager;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.amazon.dee.alexaonwearos.alexa.AlexaState;
import com.amazon.dee.alexaonwearos.alexa.AlexaStateManager;
import com.amazon.dee.alexaonwearos.broadcasts.AppInstalledBroadcastReceiver;
import com.amazon.dee.alexaonwearos.connectivity.ConnectionManager;
import com.amazon.dee.alexaonwearos.connectivity.ConnectivityWorker;
import com.amazon.dee.alexaonwearos.connectivity.DeviceNetworkMonitor;
import com.amazon.dee.alexaonwearos.connectivity.InternetConnection;
import com.amazon.dee.alexaonwearos.connectivity.XAppRunner;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.constants.MetricsConstants;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.AppMessagingDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.AudioInDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.ContactDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.DeviceGeolocationDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.DeviceInfoDAL;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.EMPAdapterControlDAL;
import com.amazon.dee.alexaonwearos.enablement.EnablementComponentRegistry;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.messages.NativeServiceMessageRouter;
import com.amazon.dee.alexaonwearos.observer.ComponentListener;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.utils.MetricsHelper;
import com.amazon.dee.alexaonwearos.utils.SpotifyMedia;
import com.amazon.dee.alexaonwearos.utils.Utils;

import java.util.Objects;

/**
 * The AlexaInteractionService starts the ConnectivityWorker that connects to Alexa, tracks
 * network changes and updates the Alexa state through the alexaStateManager when interaction
 * events are received from the ComponentRouter.
 */
public class AlexaInteractionService extends Service {

    /**
     * Local binder that returns the service object itself, so a caller in the same process can
     * call the service's public methods directly.
     */
    public class AlexaInteractionServiceBinder extends Binder {
        public AlexaInteractionService getService() {
            return AlexaInteractionService.this;
        }
    }

    private static final String TAG = AlexaInteractionService.class.getName();

    //Permissions required for AlexaInteractionService on Main App
    private static final String[] REQUIRED_PERMISSIONS = {
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_PHONE_STATE
    };

    private final IBinder mBinder = new AlexaInteractionServiceBinder();
    /**
     * Bound to the looper of the thread that creates the service. Every state setter and onDestroy
     * clear its pending callbacks and messages.
     */
    private final Handler mHandler = new Handler();
    private final AudioInDAL audioIn = AudioInDAL.getInstance();
    private AlexaStateManager alexaStateManager;
    private BroadcastReceiver appInstallBroadcastReceiver;
    private ComponentRouter componentRouter;
    private InternetConnection internetConnection;
    /**
     * True from the first Listening event until any other interaction event. setIdleState uses it
     * to tell a listening timeout (Listening straight to Idle) from other routes into Idle, and
     * setListeningState uses it to record latency once per listening stretch.
     */
    private boolean wasListening = false;

    private SharedPreferences sharedPreferences;

    /**
     * Holds only the most recently started location thread. Each new start overwrites it, so
     * onDestroy can reach only the latest.
     */
    private Thread locationThread;

    private NativeServiceMessageRouter nativeServiceMessageRouter;

    // The registered network callback, unregistered in onDestroy.
    private ConnectivityManager.NetworkCallback networkCallback;

    static {
        // Runs once when the class is loaded, before onCreate of any instance.
        NativeLoaderWrapper.init();
    }

    /**
     * Replaces the manager the state setters write to. onCreate overwrites it with
     * AlexaStateManager.getInstance(), so a value set before onCreate does not last.
     */
    public void setAlexaStateManager(AlexaStateManager alexaStateManager) {
        this.alexaStateManager = alexaStateManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.debug(TAG, "Received start id " + startId + ": " + intent);
        // Not recreated by the system after being killed.
        return START_NOT_STICKY;
    }

    public void registerNetworkUpdate() {
        // Asks for an internet-capable network over Wi-Fi, cellular or Bluetooth. Transport types
        // are alternatives, so any one of them satisfies the request.
        NetworkRequest.Builder builder = new NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH);

        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // The bearer type is read here only for the log line.
                Constants.NetworkType bearerType = Utils.getNetworkType(getApplicationContext());
                Log.debug(TAG, "onAvailable NetworkChange: " + bearerType + " connected");
                // Falls back to the singleton while the field is still null, because
                // registerNetworkUpdate is public and could run before onCreate assigns it.
                if (internetConnection == null) {
                    internetConnection = InternetConnection.INSTANCE;
                }
                internetConnection.setState(true);
                // Only a newly available network notifies ConnectionManager. onLost just sets the
                // shared connection state to false.
                ConnectionManager.getInstance().notifyNetworkAvailable();
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                Log.info(TAG, "NetworkChange: not connected");
                if (internetConnection == null) {
                    internetConnection = InternetConnection.INSTANCE;
                }
                internetConnection.setState(false);
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
            }
        };
        ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
        try {
            // The callback stays registered until onDestroy unregisters it. A RuntimeException from
            // the platform is logged, and the service continues without network updates.
            connectivityManager.requestNetwork(builder.build(), networkCallback);
            // Stored only after requestNetwork returns, so onDestroy unregisters only a callback
            // that was actually registered.
            this.networkCallback = networkCallback;
        } catch (RuntimeException ex) {
            Log.error(TAG, ex.getMessage());
        }
        Log.debug(TAG, "registerNetworkUpdate successfully");
    }

    @Override
    public void onCreate() {
        // Must come first, because the router and the fitness observer obtained next come from the
        // registry.
        EnablementComponentRegistry.init(this.getApplicationContext());
        nativeServiceMessageRouter = EnablementComponentRegistry.getNativeServiceMessageRouter();
        nativeServiceMessageRouter.subscribe(EnablementComponentRegistry.getFitnessNativeMessageObserver());
        this.internetConnection = InternetConnection.INSTANCE;
        sharedPreferences = getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE);
        // Registered before the worker is enqueued, so network availability is tracked from the
        // start of the connection attempt.
        registerNetworkUpdate();
        componentRouter = ComponentRouter.getInstance();
        alexaStateManager = AlexaStateManager.getInstance();
        // The worker runs on WorkManager's threads. Router listeners are attached later in this
        // method, so a StartWorker event fired before then does not reach this service.
        startWorker();
        Log.debug(TAG, "Service created");

        // initialize the DAL implementations
        DeviceInfoDAL.getInstance().setConfigpath(getFilesDir().getParent());
        EMPAdapterControlDAL.getInstance().setContext(getApplicationContext());
        SpotifyMedia.getInstance().setContext(getApplicationContext());
        // Called after setContext on the same singleton, so the context is in place when the media
        // components are set up.
        SpotifyMedia.getInstance().setUpMediaComponents();
        DeviceGeolocationDAL.getInstance().setContext(getApplicationContext());
        ContactDAL.getInstance().setContext(getApplicationContext());
        AppMessagingDAL.getInstance().setContext(getApplicationContext());

        // register for package install broadcasts
        appInstallBroadcastReceiver = new AppInstalledBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, so a filter without this scheme would
        // match none of them.
        filter.addDataScheme("package");
        // Registered on the application context without conditions. onDestroy unregisters it from
        // the same context, also without conditions.
        getApplicationContext().registerReceiver(appInstallBroadcastReceiver, filter);

        //listening event triggered by ComponentRouter
        componentRouter.listenTo("InteractionEvent:AlexaButtonPress", new ComponentListener(event -> onAlexaButtonPress()));
        // Each interaction event maps to one handler. Cancel only updates the flag and metrics,
        // while the state events also drive AlexaStateManager.
        componentRouter.listenTo("InteractionEvent:Cancel", new ComponentListener(event -> onCancel()));
        componentRouter.listenTo("InteractionEvent:Speaking", new ComponentListener(event -> setSpeakingState()));
        componentRouter.listenTo("InteractionEvent:Idle", new ComponentListener(event -> setIdleState()));
        componentRouter.listenTo("InteractionEvent:Listening", new ComponentListener(event -> setListeningState()));
        componentRouter.listenTo("InteractionEvent:Thinking", new ComponentListener(event -> setThinkingState()));
        componentRouter.listenTo("InteractionEvent:Connecting", new ComponentListener(event -> setConnectingState()));
        componentRouter.listenTo("InteractionEvent:Expecting", new ComponentListener(event -> setExpectingState()));

        // StartWorker goes through the same unique-work path, so with ExistingWorkPolicy.KEEP it
        // has no effect while a ConnectivityWorker is still pending or running.
        componentRouter.listenTo("StartWorker", new ComponentListener(event -> startWorker()));
        // NativeServiceInitialized has two listeners: one reports location access, and the other
        // hands XAppRunner to ConnectionManager as its network interface.
        componentRouter.listenTo("NativeServiceInitialized", new ComponentListener(event -> sendLocationAccessStatus()));
        componentRouter.listenTo("NativeServiceInitialized", new ComponentListener(event -> ConnectionManager.getInstance().setXAppNetworkInterface(XAppRunner.getInstance())));
        componentRouter.listenTo("LocationPermissionGranted", new ComponentListener(event -> sendLocationAccessStatus()));
        componentRouter.listenTo("ContactPermissionGranted", new ComponentListener(event -> syncContacts()));

        //if xAppRunner state is not "none", it's already init, just attach listener.
        if (!XAppRunner.getInstance().getState().equals("NONE")) {
            // The state is compared with the literal "NONE", so any other state, including a
            // disconnected one, counts as already initialized.
            XAppRunner.getInstance().attachXAppRunnerListeners();
        }
    }

    /**
     * Enqueue the ConnectivityWorker that contains the connection code.
     */

    private void startWorker() {
        // enqueueUniqueWork keyed by the worker's class name keeps at most one ConnectivityWorker
        // queued or running; a repeat call while one is pending is ignored.
        try {
            OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(ConnectivityWorker.class)
                .addTag(ConnectivityWorker.class.getSimpleName())
                .build();
            Log.debug(TAG, "Requesting Worker to enqueue");

            // WorkManager.getInstance throws IllegalStateException when WorkManager has not been
            // initialized, and that exception sends control to the fallback.
            WorkManager.getInstance(this)
                .enqueueUniqueWork(ConnectivityWorker.class.getSimpleName(), ExistingWorkPolicy.KEEP, workRequest);
        } catch (IllegalStateException ex) {
            Log.error(TAG, "Error while creating ConnectivityWorker " + ex.getMessage());
            // Fallback when the worker can't be enqueued.
            startWorkerAsynchronously();
        }
    }

    /**
     * This is a Fallback mechanism to be invoked, if creating work request using Connectivity Worker
     * fails to invoke XAppRunner.
     */
    private void startWorkerAsynchronously() {
        // Starts the runner only from NONE, so a runner already started by the worker or by an
        // earlier fallback is left alone.
        if (XAppRunner.getInstance().getState().equals("NONE")) {
            Log.debug(TAG, "Starting xAppRunner without worker");
            XAppRunner.getInstance().start(true, this.getApplicationContext());
        }
    }

    /**
     * Return an IBinder representing
     * AlexaInteractionService binder.
     */

    @Override
    public IBinder onBind(Intent intent) {
        Log.debug(TAG, "Received bind: " + intent);
        // Every bind gets the same binder instance, created when the service was constructed.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // stop all component listeners
        ComponentRouter.getInstance().stopListening();
        // Objects.equals accepts a null state. Disabled access is reported only once the runner
        // has left NONE, matching the checks used elsewhere.
        if (!Objects.equals(XAppRunner.getInstance().getState(), "NONE")) {
            DeviceGeolocationDAL.getInstance().notifyOnGeolocationServiceAccessChangeOnDevice("DISABLED");
        }

        // The null check covers a service that never started a location thread.
        if (locationThread != null) {
            locationThread.interrupt();
        }
        // Removes every callback and message still queued on the handler, so none of them runs
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);
        getApplicationContext().unregisterReceiver(appInstallBroadcastReceiver);
        // Null when requestNetwork threw during registration, and in that case there is nothing to
        // unregister.
        if (networkCallback != null) {
            getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        }
        // Metrics are handled last, after listeners, threads, the receiver and the network
        // callback have been released.
        MetricsHelper.resetColdStartMetric();
        MetricsHelper.sendQueuedMetrics();
        Log.debug(TAG, "Service terminated");
    }

    public void onAlexaButtonPress() {
        Log.debug(TAG, "In onAlexaButtonPress");

        final Context context = getApplicationContext();

        // A press while the state is Thinking is ignored entirely: no permission check, no metric
        // and no preference write.
        if (AlexaStateManager.getInstance().getAlexaStateCurr() != AlexaState.Thinking) {
            // Both RECORD_AUDIO and READ_PHONE_STATE are required. If validation fails, nothing
            // further happens in this method.
            if (MainActivity.validatePermissionsAvailable(REQUIRED_PERMISSIONS, Constants.INTERACTION_SERVICE_PERMISSIONS_CODE)) {
                Log.debug(TAG, "Required permissions provided");
                Log.debug(TAG, "xAppRunnerState is " + XAppRunner.getInstance().getState());
                final TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                // An active phone call blocks the interaction and is recorded as unavailable, but
                // the press still reaches the preference write below.
                if (!telecomManager.isInCall()) {
                    notifyButtonPress();
                } else {
                    MetricsHelper.recordAlexaAvailable(false, MetricsConstants.Reason.PHONE_CALL_IN_PROGRESS);
                    Log.debug(TAG, "Phone call in progress, not invoking alexa");
                }
                // Once setup is complete, any press that passes the state and permission checks
                // sets the winback dismissal preference to true, even one blocked by a call or the
                // network.
                if (Utils.oobeCompleted()) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("winback_dismiss_permanently", true).apply();
                }
            }
        }
    }

    /**
     * This method checks the location permission and notifies the geolocation DAL of the access status
     */
    protected void sendLocationAccessStatus() {
        Log.debug(TAG,"sendLocationAccessStatus triggered");
        if (Utils.isLocationPermissionGranted(getApplicationContext())) {
            Log.debug(TAG,"Location permission is granted check AlexaInteraction service");
            // ENABLED access is reported at once. The location itself is sent from a background
            // thread, and only if the runner has left NONE by the time that thread runs.
            DeviceGeolocationDAL.getInstance().notifyOnGeolocationServiceAccessChangeOnDevice("ENABLED");
            // Each call starts a new thread, and the field keeps only the newest one.
            locationThread = new Thread(() -> {
                        if (!XAppRunner.getInstance().getState().equals("NONE")) {
                            DeviceGeolocationDAL.getInstance().notifyLocationChangedOnDevice(DeviceGeolocationDAL.getInstance().getLastLocation());
                        }
                    }
            );
            locationThread.start();
            // Enablement is reported here only while the state is Idle. Otherwise it is reported
            // by setIdleState on the next entry into Idle, unless the previous state was Speaking.
            if (AlexaStateManager.getInstance().getAlexaStateCurr() == AlexaState.Idle) {
                DeviceGeolocationDAL.getInstance().notifyGeolocationEnablementChanged("ENABLED");
            }
        } else {
            Log.debug(TAG,"Location permission is not granted check AlexaInteraction service");
            DeviceGeolocationDAL.getInstance().notifyOnGeolocationServiceAccessChangeOnDevice("DISABLED");
        }
    }


    /**
     * This method notifies the contact DAL that the contacts on the device were updated
     */
    protected void syncContacts() {
        Log.debug(TAG,"In syncContacts");

        // Triggered by ContactPermissionGranted. It only passes a notification to ContactDAL and
        // reads no contacts here.
        ContactDAL.getInstance().notifyContactsUpdatedOnDevice();
    }

    private void onCancel() {
        // Clearing the flag means a following Idle event records a failure check instead of a
        // timeout.
        wasListening = false;
        MetricsHelper.recordAlexaAvailable(false, MetricsConstants.Reason.CANCEL);
        Log.debug(TAG, "Listening state canceled");
    }

    private void setIdleState() {
        // Worked case: Listening then Idle leaves the flag true, so TIME_OUT and a timeout are
        // recorded. Listening, Cancel, Idle records CANCEL in onCancel and only the failure check
        // here.
        if (wasListening) {
            MetricsHelper.recordAlexaAvailable(false, MetricsConstants.Reason.TIME_OUT);
            MetricsHelper.recordTimeOut();
        } else {
            MetricsHelper.checkAlexaFailure();
        }
        wasListening = false;
        mHandler.removeCallbacksAndMessages(null);
        alexaStateManager.setState(AlexaState.Idle);

        // Location enablement and the last location are refreshed on entering Idle unless the
        // manager reports Speaking as the previous state.
        if (AlexaStateManager.getInstance().getAlexaStatePrev() != AlexaState.Speaking) {
            Log.debug(TAG, "Location Idle state block triggered");
            if (Utils.isLocationPermissionGranted(getApplicationContext())) {
                DeviceGeolocationDAL.getInstance().notifyGeolocationEnablementChanged("ENABLED");
                locationThread = new Thread(() -> {
                            if (!XAppRunner.getInstance().getState().equals("NONE")) {
                                DeviceGeolocationDAL.getInstance().notifyLocationChangedOnDevice(DeviceGeolocationDAL.getInstance().getLastLocation());
                            }
                        }
                );
                locationThread.start();
            }
        }
    }

    /**
     * Sets the listening state
     *
     */
    protected void setListeningState() {
        // Latency is recorded only on the first Listening event of a stretch, but reconnect
        // success is recorded on every Listening event.
        if (!wasListening) {
            MetricsHelper.recordListeningStateLatency();
            wasListening = true;
        }
        MetricsHelper.recordReconnectSuccess();
        mHandler.removeCallbacksAndMessages(null);
        alexaStateManager.setState(AlexaState.Listening);
    }

    /**
     * Thinking is the only one of these setters that records a metric. It also ends the listening
     * stretch, so a later Idle event is not treated as a timeout.
     */
    private void setThinkingState() {
        MetricsHelper.recordThinkingState();
        wasListening = false;
        mHandler.removeCallbacksAndMessages(null);
        alexaStateManager.setState(AlexaState.Thinking);
    }


    /**
     * Speaking, Connecting and Expecting follow one pattern: end the listening stretch, clear the
     * handler queue, then set the state.
     */
    private void setSpeakingState() {
        wasListening = false;
        mHandler.removeCallbacksAndMessages(null);
        alexaStateManager.setState(AlexaState.Speaking);
    }

    private void setConnectingState() {
        wasListening = false;
        mHandler.removeCallbacksAndMessages(null);
        alexaStateManager.setState(AlexaState.Connecting);
    }

    private void setExpectingState() {
        wasListening = false;
        mHandler.removeCallbacksAndMessages(null);
        alexaStateManager.setState(AlexaState.Expecting);
    }

    /**
     * Exact string comparison, so only the state CONNECTED allows a tap to be forwarded.
     */
    private boolean isxAppRunnerStateEligibleForPTT() {
        return XAppRunner.getInstance().getState().equals("CONNECTED");
    }

    private boolean isxAppRunnerStateEligibleForReconnection() {
        return XAppRunner.getInstance().getState().equals("DISCONNECTED");
    }

    /**
     * Notifies the audio in DAL of a tap when Alexa is connected,
     * otherwise records why Alexa is unavailable and requests a reconnect
     */
    private void notifyButtonPress() {
        // Read up front because the network-change metric at the end runs on every branch.
        Constants.NetworkType bearerType = Utils.getNetworkType(getApplicationContext());
        // The branches are tried in order: no network, runner connected, otherwise reconnect.
        // Network is checked first, so a connected runner without network is still blocked.
        if (!DeviceNetworkMonitor.getInstance().isNetworkAvailable()) {
            Log.debug(TAG, "PTT blocked: Network Unavailable");
            ComponentRouter.getInstance().trigger("InteractionEvent:Internet Disconnected");
            MetricsHelper.recordAlexaAvailable(false, MetricsConstants.Reason.INTERNET_NONE);
        } else if (isxAppRunnerStateEligibleForPTT()) {
            Log.debug(TAG, "Beginning a new Alexa interaction");
            // A tap while already Listening also fires ReinvokedFromListeningState before the tap
            // is passed to audio-in.
            if (AlexaStateManager.getInstance().getAlexaStateCurr() == AlexaState.Listening) {
                ComponentRouter.getInstance().trigger("ReinvokedFromListeningState");
            }
            audioIn.notifyAlexaButtonPressed("TAP");
        } else {
            Log.debug(TAG, "PTT blocked: Alexa is not ready");
            // The recorded reason depends on the bearer: BLUETOOTH gives BLUETOOTH_RECONNECT, and
            // every other type gives INTERNET_RECONNECT.
            if (Constants.NetworkType.BLUETOOTH.equals(bearerType)) {
                MetricsHelper.recordAlexaAvailable(false, MetricsConstants.Reason.BLUETOOTH_RECONNECT);
            } else {
                MetricsHelper.recordAlexaAvailable(false, MetricsConstants.Reason.INTERNET_RECONNECT);
            }
            //Reset the connecting flag so that the reconnect can be attempted.
            ComponentRouter.getInstance().trigger("ResetIsAlexaConnectingFlag", true);
            ComponentRouter.getInstance().trigger("InteractionEvent:reconnect");
        }
        // Recorded for every press that reaches this method, whichever branch ran.
        MetricsHelper.recordNetworkChange(bearerType);
    }
}
