package com.amazon.dee.alexaonwearos.oobe;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.wear.input.WearableButtons;

import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.utils.Utils;

/**
 * Requests fine location during onboarding, then opens the customization or finish screen
 * depending on the button count.
 */
public class LocationPermissionRequestFragment extends Fragment {

    private static final String TAG = LocationPermissionRequestFragment.class.getSimpleName();
    private boolean isPermissionChecked = false;

    public LocationPermissionRequestFragment() {}

    /**
     * The flag is kept in the arguments, so a fragment that the system recreates keeps it.
     */
    LocationPermissionRequestFragment(boolean isPermissionChecked) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("isPermissionChecked", isPermissionChecked);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        return inflater.inflate(R.layout.fragment_oobe_permission_request_blank, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        Log.debug(TAG, "Location permission request screen fragment created");

        super.onViewCreated(view, savedInstanceState);

        Utils.updateOOBECache(Constants.OOBEProgress.OOBE_LOCATION_PERMISSION_REQUEST_SCREEN);

        isPermissionChecked = getArguments() != null && getArguments().getBoolean("isPermissionChecked");
        String[] permission = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
        // Request code 4 gets full result handling. Code 6, used when isPermissionChecked is true,
        // advances whatever the outcome.
        if (!isPermissionChecked) {
            requestPermissions(permission, Constants.LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            requestPermissions(permission, Constants.LOCATION_PERMISSION_SECOND_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Code 6 neither checks the grant nor sends the location trigger.
        if (requestCode == Constants.LOCATION_PERMISSION_SECOND_REQUEST_CODE) {
            showNextFragment();
        }
        if (requestCode == Constants.LOCATION_PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, leaves the screen
            // unchanged.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // The current state is rechecked: a denied entry is treated as granted if the
                    // permission is held now.
                    if (requireContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        sendTriggerForLocation();
                        showNextFragment();
                    } else {
                        Log.debug(TAG, "LOCATION PERMISSION NOT GRANTED");
                        // With no rationale to show, onboarding continues without location. Only
                        // the rationale case opens the error screen.
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            showNextFragment();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("Error String", getResources().getString(R.string.location_permission_needed));
                            // The rationale check just returned true here, so this is normally
                            // false.
                            bundle.putBoolean("Permanence", !shouldShowRequestPermissionRationale(permissions[i]));
                            getParentFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.oobe_fragment_container_view, PermissionErrorScreenFragment.class, bundle)
                                    .setReorderingAllowed(true)
                                    .commitAllowingStateLoss();
                        }
                    }
                } else {
                    // Any entry other than a fine-location denial counts as a grant.
                    sendTriggerForLocation();
                    showNextFragment();
                }
            }
        }
    }

    private void showNextFragment() {
        // Watches with 0 or 1 buttons go to the finish screen in MainActivity, whose Done shows
        // Idle; 2 or more open CustomizationFragment.
        int buttonCount = WearableButtons.getButtonCount(getContext());
        if (buttonCount <= 1) {
            Utils.updateOOBECache(Constants.OOBEProgress.OOBE_FINISHED_SCREEN);
            startActivity(new Intent(requireContext(), MainActivity.class));
            requireActivity().finish();
        } else {
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.oobe_fragment_container_view, CustomizationFragment.class, null)
                    .setReorderingAllowed(true)
                    .commitAllowingStateLoss();
        }
    }

    private void sendTriggerForLocation() {
        ComponentRouter.getInstance().trigger("LocationPermissionGranted");
    }
}
