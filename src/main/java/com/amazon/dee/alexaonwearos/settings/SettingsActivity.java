/*
 * Hosts the settings screens in one fragment container, starting with SettingsMenuFragment, and
 * stays bound to AlexaInteractionService while it lives. Once the service connects, it listens on
 * ComponentRouter for "AuthStatusChange" events, each of which triggers logOut. logOut runs
 * LogoutModule with the service connection and then finishes the activity. onDestroy removes the
 * listener and, if still bound, undoes the binding.
 */
package com.amazon.dee.alexaonwearos.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.amazon.dee.alexaonwearos.AlexaInteractionService;
import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentListener;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.utils.LogoutModule;

public class SettingsActivity extends FragmentActivity {

    private static final String TAG = SettingsActivity.class.getSimpleName();
    private FragmentManager fragmentManager;
    private ComponentRouter componentRouter;
    private AlexaInteractionService mService;
    /**
     * True only between onServiceConnected and either onServiceDisconnected or the unbind in
     * onDestroy, where it guards the unbind.
     */
    private boolean mBound = false;
    // Any AuthStatusChange event logs out, whatever it carries.
    private final ComponentListener authStatusChangeListener =
            new ComponentListener(componentEvent -> SettingsActivity.this.logOut());

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AlexaInteractionService.AlexaInteractionServiceBinder binder =
                    (AlexaInteractionService.AlexaInteractionServiceBinder) service;
            // The listener is registered each time the service connects, and removed in onDestroy.
            componentRouter.listenTo("AuthStatusChange", authStatusChangeListener);
            mService = binder.getService();
            mBound = true;
            Log.info(TAG, "Service connected");
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBound = false;
            Log.info(TAG, "Service disconnected");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it.
        setTheme(R.style.alexaTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        fragmentManager = getSupportFragmentManager();
        componentRouter = ComponentRouter.getInstance();
        // Bound through the application context, through which onDestroy unbinds.
        getApplicationContext().bindService(new Intent(this, AlexaInteractionService.class), connection,
                Context.BIND_AUTO_CREATE);

        // On recreation the fragment manager restores its own fragments, so the menu is added only
        // on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.settings_fragment_container_view,
                            SettingsMenuFragment.class, null)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopListening runs even if the service never connected and the listener was never
        // registered.
        componentRouter.stopListening("AuthStatusChange", authStatusChangeListener);
        // Unbinding a connection that is not bound throws IllegalArgumentException, hence the
        // check.
        if(mBound) {
            getApplicationContext().unbindService(connection);
            mBound = false;
            Log.info(TAG, "AlexaInteractionService unbound in SettingsActivity");
        }
        Log.debug(TAG, "In onDestroy of SettingsActivity");
    }

    /**
     * Synchronized on the activity, so a logout from an AuthStatusChange event and one from the
     * log-out screen cannot run at the same time.
     */
    protected synchronized void logOut() {
        // The service connection is handed to LogoutModule together with the application context
        // that was used for binding.
        LogoutModule.getInstance().logoutFromApp(getApplicationContext(), connection);
        finish();
    }
}
