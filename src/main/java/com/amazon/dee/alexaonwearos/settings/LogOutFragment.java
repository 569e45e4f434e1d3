/*
 * Confirms a log-out: the continue button asks the host SettingsActivity to log out, while the
 * cancel button and a swipe-to-dismiss both go back to the settings menu through returnToSettings.
 */
package com.amazon.dee.alexaonwearos.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.wear.widget.SwipeDismissFrameLayout;

import com.amazon.dee.alexaonwearos.R;

public class LogOutFragment extends Fragment {

    private ScrollView scrollView;
    private TextView cancelButton;
    private TextView continueButton;
    private SwipeDismissFrameLayout swipeDismissFrameLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_log_out, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.settings_logout_scrollview);
        swipeDismissFrameLayout = view.findViewById(R.id.settings_logout_swipe_dismiss);
        continueButton = view.findViewById(R.id.settings_logout_continue);
        cancelButton = view.findViewById(R.id.settings_logout_cancel);

        scrollView.requestFocus();

        continueButton.setOnClickListener(v -> {
            // The cast requires the host activity to be SettingsActivity; any other host would
            // throw ClassCastException here.
            SettingsActivity activity = (SettingsActivity) this.requireActivity();
            // logOut runs the logout module and then finishes the activity, so this screen closes
            // with it.
            activity.logOut();
        });

        cancelButton.setOnClickListener(v -> returnToSettings());

        swipeDismissFrameLayout.addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onSwipeStarted(SwipeDismissFrameLayout layout) {
                super.onSwipeStarted(layout);
                // Swiping behaves exactly like pressing cancel.
                returnToSettings();
            }
        });
    }

    /**
     * Replaces this fragment with a fresh SettingsMenuFragment in the settings container;
     * runOnUiThread posts the work to the main thread unless it is already on it.
     */
    private void returnToSettings() {
        this.requireActivity().runOnUiThread(() -> {
            this.getParentFragmentManager().beginTransaction()
                    .replace(
                            R.id.settings_fragment_container_view,
                            SettingsMenuFragment.class,
                            null
                    ).setReorderingAllowed(true)
                    .commit();
        });
    }
}
