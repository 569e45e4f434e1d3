/*
 * Setup screen that records its OOBE progress step, gives its scroll view focus and, when the
 * get-started button is pressed, replaces itself in the OOBE container with
 * CBLAuthenticationFragment. The layout is inflated in onCreateView and wired in onViewCreated, so
 * view lookups happen only after the views exist.
 */
package com.amazon.dee.alexaonwearos.oobe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.utils.Utils;

public class AppInformationFragment extends Fragment {
    private static final String TAG = AppInformationFragment.class.getSimpleName();
    private ScrollView scrollView;
    private TextView getStartedButton;

    public AppInformationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_oobe_app_information_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull  View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.debug(TAG, "App information screen fragment created");
        // Runs on every view creation, so the progress step is written again whenever this
        // screen's view is rebuilt.
        Utils.updateOOBECache(Constants.OOBEProgress.OOBE_APP_INFO_SCREEN);
        scrollView = view.findViewById(R.id.app_info_scrollview);
        // Focus goes to the scroll view so it receives input as soon as the screen appears.
        scrollView.requestFocus();
        getStartedButton = view.findViewById(R.id.oobe_app_info_screen_finish_button);
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the class rather than an instance lets the fragment manager build the
                // next screen with its no-argument constructor; commitAllowingStateLoss lets the
                // switch go through even after the activity has saved its state.
                getParentFragmentManager().beginTransaction()
                        .replace(R.id.oobe_fragment_container_view, CBLAuthenticationFragment.class, null)
                        .setReorderingAllowed(true)
                        .commitAllowingStateLoss();
            }
        });
    }
}
