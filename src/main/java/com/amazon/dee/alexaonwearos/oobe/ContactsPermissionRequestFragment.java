/*
 * Requests READ_CONTACTS over a blank layout and then hands off to
 * LocationPermissionRequestFragment. The isPermissionChecked argument picks the request code. An
 * answer to the second-request code moves on whatever it is, while an answer to the first-request
 * code moves on after a grant or a final denial, or shows PermissionErrorScreenFragment when a
 * rationale may still be shown. A grant, including one found through checkSelfPermission, is
 * announced by triggering "ContactPermissionGranted" on ComponentRouter.
 */
package com.amazon.dee.alexaonwearos.oobe;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.utils.Utils;

public class ContactsPermissionRequestFragment extends Fragment {
    private static final String TAG = ContactsPermissionRequestFragment.class.getSimpleName();
    /**
     * Set from the arguments in onViewCreated; the package-private constructor writes only to the
     * Bundle, not to this field.
     */
    private boolean isPermissionChecked = false;
    /**
     * Built once together with this fragment and reused by each showNextFragment call.
     */
    private final LocationPermissionRequestFragment locationPermissionRequestFragment
            = new LocationPermissionRequestFragment();

    public ContactsPermissionRequestFragment() {
    }

    /**
     * When true, the request uses code 5 and the flow advances whatever the user answers. The flag
     * is kept in the arguments, so a fragment that the system recreates keeps it.
     */
    ContactsPermissionRequestFragment(boolean isPermissionChecked) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("isPermissionChecked", isPermissionChecked);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_oobe_permission_request_blank, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.debug(TAG, "Permission request screen fragment created");
        super.onViewCreated(view, savedInstanceState);
        Utils.updateOOBECache(Constants.OOBEProgress.OOBE_CONTACTS_PERMISSION_REQUEST_SCREEN);

        // Missing arguments, as with the public constructor, read as false and lead to the first
        // request code.
        isPermissionChecked = getArguments() != null && getArguments().getBoolean("isPermissionChecked");
        final String[] permissions = {Manifest.permission.READ_CONTACTS};
        if (!isPermissionChecked) {
            requestPermissions(permissions, Constants.CONTACTS_PERMISSION_REQUEST_CODE);
        } else {
            requestPermissions(permissions, Constants.CONTACTS_PERMISSION_SECOND_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any answer to the second request moves on; grantResults is not read, and no grant
        // trigger is sent.
        if (requestCode == Constants.CONTACTS_PERMISSION_SECOND_REQUEST_CODE) {
            showNextFragment();
        }

        if (requestCode == Constants.CONTACTS_PERMISSION_REQUEST_CODE) {
            // One entry per requested permission, and only READ_CONTACTS is requested. An empty
            // array, which the platform passes when the request is interrupted, runs no iteration
            // and leaves the blank screen showing.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];

                // A result other than denied for READ_CONTACTS, or any other permission, takes the
                // else branch and counts as a grant.
                if (permission.equals(Manifest.permission.READ_CONTACTS) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // Double check with checkSelfPermission whether the contacts permission has been granted anyway
                    if (requireContext()
                            .checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        sendTriggerForContactPermissionGranted();
                        showNextFragment();
                    } else {
                        Log.debug(TAG, "CONTACTS PERMISSION NOT GRANTED");
                        // No rationale after a denial means the system will not prompt again, so
                        // the flow moves on without contacts.
                        if (!shouldShowRequestPermissionRationale(permission)) {
                            showNextFragment();
                        } else {
                            // The rationale check is true in this branch, so "Permanence" is
                            // stored as false.
                            Bundle bundle = new Bundle(); // Initialize the error screen to display
                            bundle.putString("Error String", getResources().getString(R.string.contacts_permission_needed));
                            bundle.putBoolean("Permanence", !shouldShowRequestPermissionRationale(permission));
                            // The error screen is built from its class and receives the bundle,
                            // with the message and flag, as its arguments.
                            getParentFragmentManager().beginTransaction()
                                    .replace(R.id.oobe_fragment_container_view, PermissionErrorScreenFragment.class, bundle)
                                    .setReorderingAllowed(true)
                                    .commitAllowingStateLoss();
                        }
                    }
                } else {
                    sendTriggerForContactPermissionGranted();
                    showNextFragment();
                }
            }
        }
    }

    private void showNextFragment() {
        // Move on to the location permission request
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment manager receives the held instance rather than a class;
        // commitAllowingStateLoss lets the switch happen after state is saved.
        fragmentTransaction.replace(R.id.oobe_fragment_container_view, locationPermissionRequestFragment)
                .setReorderingAllowed(true).commitAllowingStateLoss();
    }

    private void sendTriggerForContactPermissionGranted() {
        // Calls every listener registered for "ContactPermissionGranted" synchronously on the
        // caller's thread.
        ComponentRouter.getInstance()
                .trigger("ContactPermissionGranted");
    }
}
