/*
 * Asks for the microphone permission as soon as its blank view exists. Once the system answers, it
 * replaces itself in the onboarding container with the next screen. A grant leads to
 * ReadPhoneStatePermissionRequestFragment. A denial leads to PermissionErrorScreenFragment,
 * carrying a message and a flag that tells whether the denial looks permanent. The request code
 * sent from onViewCreated is the one the result handler filters on, so both must use the same
 * constant.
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

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.utils.Utils;

/**
 * This class requests the RECORD_AUDIO permission and moves on to the next screen or the error screen based on the result
 */
public class RecordAudioPermissionRequestFragment extends Fragment {
    private static final String TAG = RecordAudioPermissionRequestFragment.class.getSimpleName();
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_oobe_permission_request_blank, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.debug(TAG, "Permission request screen fragment created");
        super.onViewCreated(view, savedInstanceState);
        Utils.updateOOBECache(Constants.OOBEProgress.OOBE_RECORD_AUDIO_PERMISSION_REQUEST_SCREEN);
        // This runs every time the view is created, so a recreated fragment asks again. The answer
        // comes back through onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, Constants.RECORD_AUDIO_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug(TAG, "In onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug(TAG, "In onDestroy");
    }

    /**
     * Handles the result of the RECORD_AUDIO permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results with other request codes are ignored. The loop makes one transition per returned
        // entry. An empty result array, as when the request is interrupted, leaves this screen in
        // place.
        if (requestCode == Constants.RECORD_AUDIO_PERMISSION_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.RECORD_AUDIO) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // Even when a denial is reported, the live permission state is checked again,
                    // so a grant that already holds still moves on.
                    if (requireContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
                            PackageManager.PERMISSION_GRANTED) {
                        // commitAllowingStateLoss lets the replacement go through after the
                        // activity has saved its state, where a plain commit would throw.
                        getParentFragmentManager().beginTransaction()
                                .replace(R.id.oobe_fragment_container_view, ReadPhoneStatePermissionRequestFragment.class, null)
                                .setReorderingAllowed(true)
                                .commitAllowingStateLoss();
                    } else {
                        Log.debug(TAG, "RECORD AUDIO PERMISSION NOT GRANTED");
                        Bundle bundle = new Bundle();
                        bundle.putString("Error String", getResources().getString(R.string.audio_recording_permission_needed));
                        // Permanence is true when the system no longer wants a rationale shown.
                        // Right after a denial, that is the case once the user has blocked further
                        // prompts.
                        bundle.putBoolean("Permanence", !shouldShowRequestPermissionRationale(permissions[i]));

                        getParentFragmentManager().beginTransaction()
                                .replace(R.id.oobe_fragment_container_view, PermissionErrorScreenFragment.class, bundle)
                                .setReorderingAllowed(true)
                                .commitAllowingStateLoss();
                    }
                } else {
                    // Any entry that is not a denied RECORD_AUDIO, including a grant, counts as
                    // success.
                    getParentFragmentManager().beginTransaction()
                            .replace(R.id.oobe_fragment_container_view, ReadPhoneStatePermissionRequestFragment.class, null)
                            .setReorderingAllowed(true)
                            .commitAllowingStateLoss();
                }
            }
        }
    }
}
