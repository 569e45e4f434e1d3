package com.amazon.dee.alexaonwearos.oobe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amazon.dee.alexaonwearos.AlexaOnWearOSApplication;
import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.utils.MetricsHelper;
import com.amazon.dee.alexaonwearos.utils.Utils;

/**
 * Onboarding screen for watches with more than one button. It offers the system button settings or
 * a skip, and both paths end in MainActivity.
 */
public class CustomizationFragment extends Fragment {
    private static final String TAG = CustomizationFragment.class.getSimpleName();
    private TextView skipButton;
    private TextView settingsButton;
    private ScrollView scrollView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_oobe_customize_button_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.debug(TAG, "Customization screen fragment created");
        settingsButton = view.findViewById(R.id.oobe_customize_button_settings_deeplink);
        skipButton = view.findViewById(R.id.button_setup_skip_button);
        // Stores this screen as the current onboarding step as soon as its view exists.
        Utils.updateOOBECache(Constants.OOBEProgress.OOBE_CUSTOMIZATION_SCREEN);
        scrollView = view.findViewById(R.id.customize_button_screen_scrollview);
        scrollView.requestFocus();
        skipButton.setOnClickListener(v -> {
            Utils.updateOOBECache(Constants.OOBEProgress.OOBE_EDUCATION_SCREEN);
            startMainActivity();
        });
        settingsButton.setOnClickListener(v -> {
            MetricsHelper.recordSettingsInteraction("Customization");
            // Progress moves to the education step before leaving for Settings. When the user
            // returns, onResume reads that value and continues to MainActivity.
            Utils.updateOOBECache(Constants.OOBEProgress.OOBE_EDUCATION_SCREEN);
            Context context = requireContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE);
            // Clears the flag that EducationScreenFragment sets to true when it is shown.
            sharedPreferences.edit().putBoolean("winback_oobe_progress_made", false).apply();
            Intent intent = new Intent("com.google.android.clockwork.settings.BUTTON_SETTINGS");
            Intent secondAttemptIntent = new Intent(Settings.ACTION_SETTINGS);
            PackageManager packageManager = requireActivity().getPackageManager();

            // Tries the Wear OS button settings screen first, then general Settings. If neither
            // resolves, it only logs and the user stays here, although progress has already
            // advanced. Any exception from starting the activity is logged, not rethrown.
            try {
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(new Intent("com.google.android.clockwork.settings.BUTTON_SETTINGS"), Constants.SETTINGS_REQUEST_CODE);
                } else if (secondAttemptIntent.resolveActivity(packageManager) != null) {
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), Constants.SETTINGS_REQUEST_CODE);
                } else {
                    Log.error(TAG, "Failed redirect to button setting, due to no setting activity could be resolved");
                }
            } catch (Exception e) {
                Log.error(TAG, "Failed redirect to button setting: " + e);
            }
        });
    }

    /**
     * The zero transitions remove the switch animation. Finishing the host activity keeps Back
     * from returning to onboarding. requireActivity throws IllegalStateException when detached,
     * and that is logged.
     */
    private void startMainActivity() {
        // Start MainActivity
        Intent startMainActivityIntent = new Intent(AlexaOnWearOSApplication.getContext(), MainActivity.class);
        try {
            startActivity(startMainActivityIntent);
            requireActivity().overridePendingTransition(Constants.NO_ANIMATION, Constants.NO_ANIMATION);
            requireActivity().finish();
        } catch (IllegalStateException ex) {
            Log.error(TAG, "Fragment CustomizationFragment not attached to Activity: " + ex.getMessage());
        }
    }

    @Override
    public void onResume() {
        Log.debug(TAG, "In onResume");
        super.onResume();
        Context context = requireContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE);
        // A missing key reads as 0. Reaching the education step here means a button handler
        // already advanced progress, so the screen moves on instead of showing again.
        int oobeProgress = sharedPreferences.getInt("OOBEProgress", 0);
        if (oobeProgress == Constants.OOBEProgress.OOBE_EDUCATION_SCREEN.getStepIndex()) {
            startMainActivity();
        }
    }
}
