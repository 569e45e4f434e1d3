/*
 * Lets the user turn haptic feedback on or off, storing the choice as the boolean "HapticStatus"
 * in a private SharedPreferences file, with on as the default. Turning the switch on also plays
 * the invocation haptic effect as a sample. A swipe-to-dismiss returns to the settings menu, and
 * onDestroy cancels any vibration still running.
 */
package com.amazon.dee.alexaonwearos.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.wear.widget.SwipeDismissFrameLayout;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;

public class AlexaResponsesFragment extends Fragment {

    /**
     * Loaded lazily and cached by setSharedPreferences.
     */
    private SharedPreferences sharedPreferences;
    private ScrollView scrollView;
    private Vibrator vibrator;
    private Switch hapticSwitch;
    private SwipeDismissFrameLayout swipeDismissFrameLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_alexa_responses, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.settings_alexa_responses_scrollview);
        hapticSwitch = view.findViewById(R.id.settings_haptic_toggle_switch);
        swipeDismissFrameLayout = view.findViewById(R.id.alexa_responses_swipe_dismiss);

        scrollView.requestFocus();

        vibrator = (Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE);
        sharedPreferences = setSharedPreferences();

        // Only when the key has never been written: store true so the default survives later
        // reads.
        if(!sharedPreferences.contains("HapticStatus")) {
            // Haptic feedback is on by default
            hapticSwitch.setChecked(true);
            sharedPreferences.edit().putBoolean("HapticStatus", true).apply();
        }
        // apply updates the in-memory values before returning, so right after the first-run write
        // this reads true; the false default applies only if the key is absent.
        hapticSwitch.setChecked(sharedPreferences.getBoolean("HapticStatus", false));

        // Registered after the initial setChecked calls, so setting the starting state neither
        // vibrates nor rewrites the preference.
        hapticSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                vibrator.vibrate(Constants.INVOCATION_ENTER_HAPTIC_EFFECT);
            }
            // Returns the cached instance here; the call loads the file only when the field is
            // null.
            sharedPreferences = setSharedPreferences();
            sharedPreferences.edit().putBoolean("HapticStatus", isChecked).apply();
        });

        swipeDismissFrameLayout.addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onSwipeStarted(SwipeDismissFrameLayout layout) {
                super.onSwipeStarted(layout);
                AlexaResponsesFragment.this.requireActivity().runOnUiThread(() -> {
                    AlexaResponsesFragment.this.getParentFragmentManager().beginTransaction()
                            .replace(
                                    R.id.settings_fragment_container_view,
                                    SettingsMenuFragment.class, null)
                            .setReorderingAllowed(true)
                            .commit();
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        vibrator.cancel();
    }

    /**
     * Works as a lazy getter despite its name: it opens the private preferences file on the first
     * call and returns the same instance afterwards.
     */
    public SharedPreferences setSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = requireContext().getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }
}
