/*
 * Shows a blank screen, records its OOBE progress step, and asks the system for READ_PHONE_STATE
 * as soon as the view exists. The blank layout leaves the system permission dialog in view. The
 * result callback then replaces this screen in the OOBE container. A grant goes to the contacts
 * permission request. A real denial goes to PermissionErrorScreenFragment with the calling message
 * and a permanence flag.
 */
package com.amazon.dee.alexaonwearos.oobe;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.utils.Utils;

public class ReadPhoneStatePermissionRequestFragment extends Fragment {

    private static final String TAG = ReadPhoneStatePermissionRequestFragment.class.getSimpleName();
    /**
     * Created with this fragment and reused by both grant branches of the result handler.
     */
    private final ContactsPermissionRequestFragment contactsPermissionRequestFragment =
            new ContactsPermissionRequestFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // we show an intermediate blank screen here, so that the user is able to see the
        // system permission dialog.
        return inflater.inflate(R.layout.fragment_oobe_permission_request_blank, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.debug(TAG,"Permission request screen fragment created");
        Utils.updateOOBECache(Constants.OOBEProgress.OOBE_READ_PHONE_STATE_PERMISSION_REQUEST_SCREEN);
        // The request code is how onRequestPermissionsResult recognises this request's answer.
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, Constants.READ_PHONE_STATE_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug(TAG,"In onResume");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with any other request code are ignored.
        switch (requestCode) {
            case Constants.READ_PHONE_STATE_PERMISSION_REQUEST_CODE: {
                // Each returned entry triggers its own transaction. An empty permissions array, as
                // for an interrupted request, commits nothing and leaves the blank screen up.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // A denied entry is checked again against the live permission state. If
                        // the system now reports it granted, the flow continues to contacts.
                        if (requireContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            getParentFragmentManager().beginTransaction()
                                    .replace(R.id.oobe_fragment_container_view, contactsPermissionRequestFragment)
                                    .setReorderingAllowed(true)
                                    .commitAllowingStateLoss();
                        } else {
                            Log.debug(TAG,"READ PHONE STATE PERMISSION NOT GRANTED");
                            // After a denial, a false rationale flag is treated as permanent. The
                            // error screen will then offer the settings page instead of asking
                            // again.
                            boolean permanence = !shouldShowRequestPermissionRationale(permissions[i]);
                            Bundle args = new Bundle();
                            // The message must equal calling_permission_needed, because the error
                            // screen routes back to this fragment by that exact string.
                            args.putString("Error String",
                                    getResources().getString(R.string.calling_permission_needed));
                            args.putBoolean("Permanence", permanence);
                            getParentFragmentManager().beginTransaction()
                                    .replace(R.id.oobe_fragment_container_view,
                                            PermissionErrorScreenFragment.class, args)
                                    .setReorderingAllowed(true)
                                    .commitAllowingStateLoss();
                        }
                    } else {
                        // Entries that were not denied, including a grant, go straight on to the
                        // contacts request.
                        getParentFragmentManager().beginTransaction()
                                .replace(R.id.oobe_fragment_container_view, contactsPermissionRequestFragment)
                                .setReorderingAllowed(true)
                                .commitAllowingStateLoss();
                    }
                }
            }
        }
    }
}
