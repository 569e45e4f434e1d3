/*
 * Hosts the full-screen alert for a fired timer, alarm or reminder and tracks whether it is on
 * screen. onCreate reads the alert JSON from the launching intent, rebuilds the AlertMessage and
 * places an AlertsFragment built from it in the container. The lifecycle callbacks keep one static
 * visibility flag that other code reads through isActivityOnForeground, and onPause releases the
 * shared wake lock.
 */
package com.amazon.dee.alexaonwearos.tar;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.pojos.alertmessages.AlertMessage;
import com.amazon.dee.alexaonwearos.utils.GsonSingleton;
import com.amazon.dee.alexaonwearos.utils.WakeLockManager;

public class TARActivity extends FragmentActivity {

    private static final String TAG = TARActivity.class.getSimpleName();
    private FragmentManager fragmentManager;
    private String alertType;
    private String alertLabel;
    private String alertReason;

    // isActivityVisible is used to track the visibility of the activity
    private static boolean isActivityVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG,"TAR Activity started");
        // The theme is set before super.onCreate and setContentView so that the layout inflated
        // next uses it.
        this.setTheme(R.style.alexaTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tars);
        // The launching intent must carry extras holding an "ALERT_JSON" string.
        Bundle extras = getIntent().getExtras();

        //Fetching alert message serialized string and deserializing it to an object
        String alertJson = extras.getString("ALERT_JSON");
        AlertMessage alertMessage = GsonSingleton.getInstance().fromJson(alertJson, AlertMessage.class);

        alertType = alertMessage.getType();
        alertLabel = alertMessage.getLabel();
        alertReason = alertMessage.getReason();

        fragmentManager = getSupportFragmentManager();
        AlertsFragment alertsFragment = new AlertsFragment(alertMessage);
        fragmentManager.beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.tars_fragment_container_view, alertsFragment, null)
                .commit();

        // The flag is static, so it is shared by every instance and reflects the lifecycle calls
        // of whichever instance ran last.
        isActivityVisible = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set again on every start, as onStop clears it and the activity may come back unrecreated.
        isActivityVisible = true;
    }

    @Override
    protected void onPause() {

        super.onPause();
        // The null check comes first because the manager may hold no lock, and releasing a wake
        // lock that is not held throws.
        if (null != WakeLockManager.getInstance().getWakeLock() && WakeLockManager.getInstance().getWakeLock().isHeld()) {
            WakeLockManager.getInstance().getWakeLock().release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityVisible = false;
        Log.d(TAG, "onstop of tar activity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityVisible = false;
        Log.d(TAG, "ondestroy of tar activity");
    }
    public static boolean isActivityOnForeground() {
        return isActivityVisible;
    }
}
