/*
 * Shows the message for a denied permission and decides where the user goes next. The caller
 * passes the message as "Error String" and whether the denial is permanent as "Permanence". If the
 * denial is permanent, the button opens this app's system settings page, and onActivityResult
 * checks the permission again. Otherwise the button goes straight back to the request screen. The
 * message also serves as the routing key: changeFragment compares it with the permission-needed
 * resource strings. An optional "MainActivityPermissionDenied" key sends the user to the idle
 * screen in the main container instead.
 */
package com.amazon.dee.alexaonwearos.oobe;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.views.IdleStateFragment;

public class PermissionErrorScreenFragment extends Fragment {

    private static final String TAG = PermissionErrorScreenFragment.class.getSimpleName();
    private TextView nextButton, errorScreenTextView;
    private final boolean permissionChecked;
    private String errorString;
    /**
     * Filled from the "Permanence" argument. ReadPhoneStatePermissionRequestFragment sets it to
     * true when shouldShowRequestPermissionRationale returns false after a denial.
     */
    private Boolean isPermanent;
    private ScrollView scrollView;

    public PermissionErrorScreenFragment() {
        permissionChecked = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_permissions_error, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.debug(TAG,"Permission error screen fragment created");
        nextButton = view.findViewById(R.id.permissions_error_next_button);
        errorScreenTextView = view.findViewById(R.id.permissions_error_textview);
        // requireArguments throws IllegalStateException if no argument bundle was set. getBoolean
        // falls back to false when "Permanence" is absent, which picks the continue path.
        errorString = requireArguments().getString("Error String");
        isPermanent = requireArguments().getBoolean("Permanence");
        errorScreenTextView.setText(errorString);
        scrollView = view.findViewById(R.id.permission_error_scrollview);
        scrollView.requestFocus();

        if (isPermanent) {
            // Permanently denied: the user is sent to settings, so clear the winback progress flag
            SharedPreferences sharedPreferences = this.requireContext().getSharedPreferences(
                    "AmazonAlexaAppCache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("winback_oobe_progress_made", false).apply();
            nextButton.setText(getResources().getString(R.string.goToSettings));
        } else {
            nextButton.setText(getResources().getString(R.string.continue_button));
        }

        nextButton.setOnClickListener(view1 -> {
            if (isPermanent) {
                // Opens this package's application-details settings page. When the user comes
                // back, the result arrives in onActivityResult.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "com.amazon.dee.alexaonwearos", null);
                intent.setData(uri);
                startActivityForResult(intent, Constants.SETTINGS_REQUEST_CODE);
            } else {
                // A temporary denial needs no settings trip, so the matching request screen is
                // shown again at once.
                changeFragment(errorString);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return, whatever the request or result code, leads to a fresh check. If the
        // permission is still missing, the error screen simply stays.
        super.onActivityResult(requestCode, resultCode, data);
        // permissionCheck returns true for every string other than the audio and calling ones. So
        // contacts and location errors always move on after settings.
        if (permissionCheck(errorString)) {
            changeFragment(errorString);
        }
    }

    /**
     * Picks the next screen from the arguments and the error string. Example: an error string
     * equal to calling_permission_needed, with no main-activity key, replaces the OOBE container
     * content with ReadPhoneStatePermissionRequestFragment.
     */
    public void changeFragment(String errorString) {
        Fragment fragment = null;
        int parentViewId = -1;
        // Only the key's presence matters; its value is never read.
        boolean isMainActivityPermission = requireArguments().
                containsKey("MainActivityPermissionDenied");

        if (isMainActivityPermission) {
            // In the main-activity case the error string is ignored and the idle screen is used.
            fragment = new IdleStateFragment();
            parentViewId = R.id.main_fragment_container_view;
        } else {
            parentViewId = R.id.oobe_fragment_container_view;
            if (errorString.equals(getResources().
                    getString(R.string.audio_recording_permission_needed))) {
                fragment = new RecordAudioPermissionRequestFragment();

            } else if (errorString.equals(getResources().
                    getString(R.string.calling_permission_needed))) {
                fragment = new ReadPhoneStatePermissionRequestFragment();

            } else if (errorString.equals(getResources().
                    getString(R.string.contacts_permission_needed))) {
                fragment = new ContactsPermissionRequestFragment(true);

            } else if (errorString.equals(getResources().
                    getString(R.string.location_permission_needed))) {
                fragment = new LocationPermissionRequestFragment(true);

            } else {
                // For an unknown string the fragment stays null. No transaction runs and the error
                // screen remains.
                Log.error(TAG, "Permission type error, unrecognized error string");
            }
        }
        if (fragment != null) {
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(parentViewId,
                            fragment,
                            null)
                    .setReorderingAllowed(true)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Maps the error string to its runtime permission and asks the system whether it is now
     * granted.
     */
    private boolean permissionCheck(String errorString) {
        if (errorString.equals(getResources().
                getString(R.string.audio_recording_permission_needed))) {
            return requireContext().checkSelfPermission(
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        } else if (errorString.equals(getResources().
                getString(R.string.calling_permission_needed))) {
            return requireContext().checkSelfPermission(
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }
}
