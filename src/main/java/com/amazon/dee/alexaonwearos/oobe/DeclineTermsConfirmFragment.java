package com.amazon.dee.alexaonwearos.oobe;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.amazon.dee.alexaonwearos.utils.LogoutModule;
import com.amazon.dee.alexaonwearos.utils.Utils;

/**
 * Confirmation after declining the terms. Confirming logs out and restarts OOBEActivity, and going
 * back reopens TermsAndConditionFragment.
 */
public class DeclineTermsConfirmFragment extends Fragment {
    private static final String TAG = DeclineTermsConfirmFragment.class.getSimpleName();
    private TextView confirmDeclineView;
    private TextView backToTermsView;
    private ScrollView scrollView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_oobe_decline_terms_confirm_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.debug(TAG, "Decline Terms Confirm fragment created");

        Utils.updateOOBECache(Constants.OOBEProgress.OOBE_DECLINE_TERMS_CONFIRM_SCREEN);

        scrollView = view.findViewById(R.id.decline_terms_confirm_scrollview);
        scrollView.requestFocus();

        confirmDeclineView = view.findViewById(R.id.oobe_decline_terms_confirm_button);
        confirmDeclineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        backToTermsView = view.findViewById(R.id.oobe_decline_terms_confirm_exit_button);
        backToTermsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commitAllowingStateLoss lets the replace run even after state was saved. The
                // change can then be lost if the activity is restored.
                getParentFragmentManager()
                        .beginTransaction()
                        .replace(R.id.oobe_fragment_container_view, TermsAndConditionFragment.class, null)
                        .setReorderingAllowed(true)
                        .commitAllowingStateLoss();
            }
        });
    }

    /**
     * Both messages are sent before any local data is wiped. The wipe removes every key in the
     * shared cache file, so no onboarding progress or flags survive into the restarted flow.
     */
    private void logout() {
        // Send deregister message
        LogoutModule.sendDeregisterMessage();

        // Log out Alexa
        LogoutModule.sendLogOutMessage();

        // Clear cache data and delete notification channel
        Log.debug(TAG, "Clearing data and restarting MainActivity");
        Context context = getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the restarted activity already sees the cleared values.
        sharedPreferences.edit().clear().apply();
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Deleting the channel also removes its posted notifications.
        notificationManager.deleteNotificationChannel("AMAZON_ALEXA_TAR");

        // Restart OOBEActivity
        Intent startMainActivityIntent = new Intent(getContext(), OOBEActivity.class);
        // CLEAR_TASK, which takes NEW_TASK, clears the task, so OOBEActivity starts it anew.
        startMainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Log.debug(TAG, "created startMainActivityIntent");

        startActivity(startMainActivityIntent);
    }
}
