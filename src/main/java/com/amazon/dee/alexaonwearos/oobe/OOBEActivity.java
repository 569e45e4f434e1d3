package com.amazon.dee.alexaonwearos.oobe;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.amazon.dee.alexaonwearos.AlexaInteractionService;
import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentListener;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.utils.LogoutModule;
import com.amazon.dee.alexaonwearos.utils.Utils;

/**
 * Hosts the out-of-box flow. It reads the step saved under "OOBEProgress", shows the matching
 * fragment in oobe_fragment_container_view, and keeps AlexaInteractionService bound while it is
 * alive.
 */
public class OOBEActivity extends FragmentActivity {

    private static final String TAG = OOBEActivity.class.getSimpleName();
    private FragmentManager fragmentManager;
    private ImageView alexaLogo;
    private AlexaInteractionService mService;
    /**
     * Set true only in onServiceConnected. onDestroy unbinds only while it is true.
     */
    private boolean mBound;
    private ComponentRouter componentRouter;
    private SharedPreferences sharedPreferences;

    public OOBEActivity() {
        mBound = false;
    }

    private final ComponentListener authStatusChangeListener =
            new ComponentListener(new ComponentListener.Callback() {
                @Override
                public void execute(Object data) {
                    logout();
                }
            });

    /**
     * Set when the intro timer fires while the activity is not resumed; onResume then shows the
     * app info screen.
     */
    private boolean isAppInfoScreenPending = false;

    /* Defines callbacks for service binding, passed to bindService() */
    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Cast the IBinder and get the AlexaInteractionService instance
            AlexaInteractionService.AlexaInteractionServiceBinder binder = (AlexaInteractionService.AlexaInteractionServiceBinder) service;
            mService = binder.getService(); //NOSONAR
            mBound = true;
            // The AuthStatusChange listener is registered only after the service connects, so an
            // auth change before binding completes does not reach logout(). It is removed in
            // onDestroy.
            componentRouter.listenTo("AuthStatusChange", authStatusChangeListener);
            Log.info(TAG,"Service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBound = false;
            Log.info(TAG,"Service disconnected");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.info(TAG,"OOBE STARTED");
        // The theme must be applied before super.onCreate and setContentView so the inflated
        // layout uses it.
        setTheme(R.style.alexaTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oobe);
        fragmentManager = getSupportFragmentManager();
        alexaLogo = findViewById(R.id.alexa_logo);
        // The preferences must be loaded before the progress read below.
        initSharedPreferences();
        // Assigned before binding starts, because onServiceConnected uses it.
        componentRouter = ComponentRouter.getInstance();

        // Bind to AlexaInteractionService
        Intent intent = new Intent(this, AlexaInteractionService.class);
        Log.debug(TAG,"AlexaInteractionService bind initiated from OOBEActivity");
        // BIND_AUTO_CREATE starts the service if it is not running. The binding is released in
        // onDestroy.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);

        // get the oobe progress from the shared preferences, defaulting to the intro screen
        Constants.OOBEProgress oobeProgress = Constants.OOBEProgress.fromIndex(sharedPreferences.
                getInt("OOBEProgress", Constants.OOBEProgress.OOBE_INTRO_SCREEN.getStepIndex()));

        resumeOOBE(oobeProgress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        componentRouter.stopListening("AuthStatusChange", authStatusChangeListener);
        // Unbinding a connection that is not bound throws IllegalArgumentException, hence the flag
        // check.
        if (mBound) {
            unbindService(connection);
            mBound = false;
            Log.info(TAG,"AlexaInteractionService unbound in OOBE activity");
        }
        Log.debug(TAG,"In onDestroy of OOBEActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAppInfoScreenPending) {
            isAppInfoScreenPending = false;
            // Posted, as the lifecycle reaches RESUMED only once onResume has returned.
            new Handler().post(this::showAppInfoScreen);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Trigger winback notification here.
        Utils.attemptWinbackNotificationTrigger();
    }

    /**
     * Maps a stored step to its fragment. Every branch uses replace without addToBackStack, so
     * Back never returns to an earlier step. A step with no case here leaves the container
     * unchanged.
     */
    private void resumeOOBE(Constants.OOBEProgress oobeProgress) {
        // remove the Alexa logo if the OOBE is not in the intro screen
        if (oobeProgress.getStepIndex() > Constants.OOBEProgress.OOBE_INTRO_SCREEN.getStepIndex()) {
            alexaLogo.setVisibility(View.GONE);
        }

        switch(oobeProgress) {

            case OOBE_INTRO_SCREEN:
                // The intro fragment is replaced with App information fragment
                Log.debug(TAG,"INTRO SCREEN STARTED");
                // The intro step is stored so that a restart comes back here. After 2000 ms the
                // app info screen is shown.
                Utils.updateOOBECache(Constants.OOBEProgress.OOBE_INTRO_SCREEN);
                // The posted runnable can run after the activity has paused or been destroyed.
                // showAppInfoScreen checks the lifecycle before it commits, and leaves the commit
                // to onResume otherwise.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAppInfoScreen();
                    }
                }, Constants.INTRO_SCREEN_DURATION);
                break;

            case OOBE_APP_INFO_SCREEN:
                // App information fragment is add without creating the back stack
                Log.debug(TAG,"APP INFO SCREEN STARTED");
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.oobe_fragment_container_view,
                                AppInformationFragment.class, null)
                        .setReorderingAllowed(true)
                        .commit();
                break;

            case OOBE_CBL_AUTHENTICATION_SCREEN:
                // CBL authentication fragment is added without creating the back stack
                Log.debug(TAG,"CBL AUTHENTICATION STARTED");
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.oobe_fragment_container_view,
                                CBLAuthenticationFragment.class, null)
                        .setReorderingAllowed(true)
                        .commit();
                break;

            case OOBE_CBL_LOADING_SCREEN:
                // CBL loading fragment is add without creating the back stack
                Log.debug(TAG,"CBL LOADING SCREEN STARTED");
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.oobe_fragment_container_view,
                                CBLLoadingFragment.class, null)
                        .setReorderingAllowed(true)
                        .commit();
                break;

            case OOBE_TERMS_AND_CONDITION_SCREEN:
                // Terms and condition fragment is added without creating the back stack
                Log.debug(TAG,"CBL TERMS AND CONDITION SCREEN STARTED");
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.oobe_fragment_container_view,
                                TermsAndConditionFragment.class, null)
                        .setReorderingAllowed(true)
                        .commit();
                break;

            case OOBE_DECLINE_TERMS_CONFIRM_SCREEN:
                // Decline terms confirm fragment is add without creating the back stack
                Log.debug(TAG,"DECLINE TERMS CONFIRM SCREEN STARTED");
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.oobe_fragment_container_view,
                                DeclineTermsConfirmFragment.class, null)
                        .setReorderingAllowed(true)
                        .commit();
                break;

            case OOBE_CBL_SUCCESSFUL_SCREEN:
                // CBL successful fragment is add without creating the back stack
                Log.debug(TAG,"CBL SUCCESSFUL SCREEN STARTED");
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.oobe_fragment_container_view,
                                CBLSuccessfulFragment.class, null)
                        .setReorderingAllowed(true)
                        .commit();
                break;

            case OOBE_PERMISSION_INFO_SCREEN:
                // permission information fragment is added without creating the back stack
                Log.debug(TAG,"PERMISSION INFO SCREEN STARTED");
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.oobe_fragment_container_view,
                                PermissionInformationFragment.class, null)
                        .setReorderingAllowed(true)
                        .commit();
                break;

            case OOBE_RECORD_AUDIO_PERMISSION_REQUEST_SCREEN:
                // Audio permission is requested
                Log.debug(TAG,"RECORD AUDIO PERMISSION REQUEST SCREEN STARTED");
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.oobe_fragment_container_view,
                                RecordAudioPermissionRequestFragment.class, null)
                        .setReorderingAllowed(true)
                        .commit();
                break;

            case OOBE_READ_PHONE_STATE_PERMISSION_REQUEST_SCREEN:
                // READ_PHONE_STATE permission is requested, then we go to contacts
                Log.debug(TAG,"READ PHONE STATE PERMISSION REQUEST SCREEN STARTED");
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.oobe_fragment_container_view,
                                ReadPhoneStatePermissionRequestFragment.class, null)
                        .setReorderingAllowed(true)
                        .commit();
                break;

            case OOBE_CONTACTS_PERMISSION_REQUEST_SCREEN:
                // Contacts permission is requested
                Log.debug(TAG,"CONTACTS PERMISSION REQUEST SCREEN STARTED");
                // Contacts and location are built with their no-argument constructors here. The
                // error-screen retry path uses the boolean constructors instead.
                ContactsPermissionRequestFragment contactsPermissionRequestFragment =
                        new ContactsPermissionRequestFragment();
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.oobe_fragment_container_view,
                                contactsPermissionRequestFragment)
                        .setReorderingAllowed(true)
                        .commit();
                break;

            case OOBE_LOCATION_PERMISSION_REQUEST_SCREEN:
                // Location permission is requested
                Log.debug(TAG,"LOCATION PERMISSION REQUEST SCREEN STARTED");
                LocationPermissionRequestFragment locationPermissionRequestFragment =
                        new LocationPermissionRequestFragment();
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.oobe_fragment_container_view,
                                locationPermissionRequestFragment)
                        .setReorderingAllowed(true)
                        .commit();
                break;

            case OOBE_CUSTOMIZATION_SCREEN:
                // Customization fragment is add without creating the back stack
                Log.debug(TAG,"CUSTOMIZATION SCREEN STARTED");
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.oobe_fragment_container_view,
                                CustomizationFragment.class, null)
                        .setReorderingAllowed(true)
                        .commit();
                break;
        }
    }

    private void initSharedPreferences() {
        sharedPreferences =
                getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE);
    }

    /**
     * Rebuilds the current step from stored progress, so the shown fragment is replaced with a
     * fresh instance. On the intro step this posts another delayed switch to app info.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // get the oobe progress from the shared preferences, defaulting to the intro screen
        Constants.OOBEProgress oobeProgress = Constants.OOBEProgress.fromIndex(sharedPreferences.
                getInt("OOBEProgress", Constants.OOBEProgress.OOBE_INTRO_SCREEN.getStepIndex()));

        resumeOOBE(oobeProgress);
    }

    /**
     * Synchronized so that overlapping AuthStatusChange callbacks run one logout check at a time.
     */
    private synchronized void logout() {
        // With no stored progress the value is -10. In that case logout runs only if the terms
        // step index is -10 or lower.
        int oobeCurrentProgress = sharedPreferences.getInt("OOBEProgress", -10);
        int startLogoutFromOOBE = Constants.OOBEProgress.OOBE_TERMS_AND_CONDITION_SCREEN.getStepIndex();
        // Do logout only if we are on or after Terms & Condition screen.
        if (oobeCurrentProgress >= startLogoutFromOOBE) {
            LogoutModule logoutModule = LogoutModule.getInstance();
            logoutModule.logoutFromApp(getApplicationContext(), connection);
            // The activity closes after handing off logout. onDestroy then unbinds only if mBound
            // is still true.
            finish();
        }
    }

    private void showAppInfoScreen() {
        // The delayed intro runnable may fire when the activity is no longer in the foreground, so
        // the commit happens only while it is resumed, else at the next onResume.
        // commitAllowingStateLoss avoids IllegalStateException if state was already saved.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            // replace to App info fragment
            alexaLogo.setVisibility(View.GONE);
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.oobe_fragment_container_view,
                            AppInformationFragment.class, null)
                    .setReorderingAllowed(true)
                    .commitAllowingStateLoss();
        } else {
            isAppInfoScreenPending = true;
        }
    }
}
