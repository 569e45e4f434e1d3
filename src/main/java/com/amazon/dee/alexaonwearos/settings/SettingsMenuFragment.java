package com.amazon.dee.alexaonwearos.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amazon.dee.alexaonwearos.R;

/**
 * Fragment class for the Settings Menu.
 */
public class SettingsMenuFragment extends Fragment {

    /**
     * These references are set in onViewCreated and point into the current view, so they are valid
     * only while that view exists.
     */
    private ScrollView scrollview;
    private TextView logout;
    private RelativeLayout alexaTerms;
    private RelativeLayout alexaPrivacy;
    private RelativeLayout alexaResponses;
    private RelativeLayout aboutScreen;
    private RelativeLayout legalNotices;

    /**
     * Create the view for the Settings Menu.
     *
     * @return the view for the Settings Menu fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings_menu, container, false);

    }

    /**
     * Set the view for the components on the Settings Menu and navigate to each fragment.
     *
     * @param view the view for the Settings Menu
     */
    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollview = view.findViewById(R.id.settings_menu_scrollview);
        logout = view.findViewById(R.id.settings_log_out_button);
        alexaTerms = view.findViewById(R.id.settings_alexa_terms);
        alexaPrivacy = view.findViewById(R.id.settings_alexa_privacy);
        alexaResponses = view.findViewById(R.id.settings_alexa_responses);
        aboutScreen = view.findViewById(R.id.settings_about_screen);
        legalNotices = view.findViewById(R.id.settings_legal_notices);
        // Focus goes to the scroll view so that key and rotary scroll input reaches the menu list
        // rather than an individual row.
        scrollview.requestFocus();
        // When the logout option is clicked, navigate to the Logout fragment.
        logout.setOnClickListener(view1 -> {
            // The menu is replaced inside its parent's container and no back stack entry is added,
            // so the fragment stack has no entry to return to this menu. commitAllowingStateLoss
            // does not throw if the host state was already saved, but the change can then be lost
            // on restore. The other rows below follow the same pattern.
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_fragment_container_view, LogOutFragment.class, null)
                    .setReorderingAllowed(true)
                    .commitAllowingStateLoss();
        });
        // When the Alexa Responses option is clicked, navigate to the Alexa Responses fragment.
        alexaResponses.setOnClickListener(view1 -> {
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_fragment_container_view,
                            AlexaResponsesFragment.class, null)
                    .setReorderingAllowed(true)
                    .commitAllowingStateLoss();
        });
        // When the Alexa Terms option is clicked, navigate to the Alexa Terms fragment.
        alexaTerms.setOnClickListener(view1 -> {
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_fragment_container_view,
                            AlexaTermsFragment.class, null)
                    .setReorderingAllowed(true)
                    .commitAllowingStateLoss();
        });
        // When the Alexa Privacy option is clicked, navigate to the Alexa Privacy fragment.
        alexaPrivacy.setOnClickListener(view1 -> {
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_fragment_container_view,
                            AlexaPrivacyFragment.class, null)
                    .setReorderingAllowed(true)
                    .commitAllowingStateLoss();
        });
        // When the About Screen option is clicked, navigate to the About Screen fragment.
        aboutScreen.setOnClickListener(view1 -> {
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_fragment_container_view,
                            AboutScreenFragment.class, null)
                    .setReorderingAllowed(true)
                    .commitAllowingStateLoss();
        });
        // When the Legal Notices option is clicked, navigate to the Legal Notices fragment.
        legalNotices.setOnClickListener(view1 -> {
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_fragment_container_view,
                            LegalNoticesFragment.class, null)
                    .setReorderingAllowed(true)
                    .commitAllowingStateLoss();
        });
    }
}
