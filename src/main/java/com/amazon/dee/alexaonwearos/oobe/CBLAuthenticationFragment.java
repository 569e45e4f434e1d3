/*
 * Displays a sign-in code sent by the native service, plus a button that sends a browsable link to
 * startRemoteIntent. On view creation it shows a loading animation and a dimmed, disabled button,
 * registers a "cblAuthorization" listener on ComponentRouter and asks the native service to start
 * the flow. A "requestAuthorization" message fills in the code and link and enables the button on
 * the UI thread, while an "authorizationChange" in state "REFRESHED" replaces this screen with
 * CBLLoadingFragment. The listener is removed again in onDestroyView.
 */
package com.amazon.dee.alexaonwearos.oobe;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentListener;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.pojos.medicinativemessage.MediciWebMessagePayload;
import com.amazon.dee.alexaonwearos.utils.ProcessIntentResultFragment;
import com.amazon.dee.alexaonwearos.utils.Utils;

import java.util.Locale;

public class CBLAuthenticationFragment extends ProcessIntentResultFragment {
    private static final String TAG = CBLAuthenticationFragment.class.getSimpleName();
    private TextView cblAuthCodeTextView;
    private TextView cblUrl;
    private LinearLayout cblPhoneDeeplinkButton;
    private ScrollView scrollView;
    private String cblCode;
    private TextView cblAuthCodeDelayTextView;
    private Locale currentLocale;
    private String deeplinkUrl;
    private ComponentListener oobeMessageListener;
    private LottieAnimationView loadingAnimationView;

    public CBLAuthenticationFragment() {
    }

    @Override
    protected String getPrevFragmentName() {
        // Reports this fragment's simple class name to the base class as the previous-fragment
        // name.
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_oobe_cbl_authentication_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.debug(TAG, "CBL Authentication screen fragment created");
        Utils.updateOOBECache(Constants.OOBEProgress.OOBE_CBL_AUTHENTICATION_SCREEN);
        cblAuthCodeTextView = view.findViewById(R.id.CBL_authentication_code_textview);
        cblAuthCodeDelayTextView = view.findViewById(R.id.CBL_authentication_code_delay_textview);
        cblPhoneDeeplinkButton = view.findViewById(R.id.CBL_phone_deeplink_button);
        scrollView = view.findViewById(R.id.cbl_authentication_scrollview);
        // Disabled and dimmed until a code arrives, since the link set below carries no code yet.
        cblPhoneDeeplinkButton.setEnabled(false);
        cblPhoneDeeplinkButton.setAlpha(Constants.DISABLED_BUTTON_OPACITY);

        loadingAnimationView = view.findViewById(R.id.auth_code_loading_animation);
        loadingAnimationView.setVisibility(View.VISIBLE);
        loadingAnimationView.playAnimation();


        scrollView.requestFocus();
        cblUrl = view.findViewById(R.id.CBL_authentication_url_textview);
        // Only the first locale in the configuration's list decides which website domain is shown.
        currentLocale = getResources().getConfiguration().getLocales().get(0);
        cblUrl.setText(localeToUrl());
        // Base link with an empty code; updateOOBE replaces it with the message's URL plus the
        // code.
        deeplinkUrl = "https://www.amazon.com/code?cbl-code=";
        // The cast assumes every "cblAuthorization" trigger carries a MediciWebMessagePayload; any
        // other type throws ClassCastException, which ComponentListener.fire catches and logs.
        oobeMessageListener = new ComponentListener(o -> updateOOBE((MediciWebMessagePayload) o));
        // Registered before the request below is sent, so a reply that is triggered straight away
        // already finds this listener.
        ComponentRouter.getInstance().listenTo("cblAuthorization", oobeMessageListener);
        // A code offered before this screen listened was missed, so ask the service for one now.
        ComponentRouter.getInstance().sendRequestToNativeServiceWithName(Constants.REQUEST_CBL_AUTH_FLOW);
        cblPhoneDeeplinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.debug(TAG, "Deep link button clicked");
                openMobileAppDeepLink();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the display on while this screen is showing, so the code stays visible while the
        // user types it elsewhere.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.debug(TAG, "Removing OOBE CBL Authorization update listener");
        // Removes the same object that was registered; ComponentListener does not override equals,
        // so the set matches by identity.
        ComponentRouter.getInstance().stopListening("cblAuthorization", oobeMessageListener);
    }

    private void openMobileAppDeepLink() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // ACTION_VIEW with CATEGORY_BROWSABLE marks the intent as a link to open; the URL is
        // passed to startRemoteIntent separately.
        startRemoteIntent(intent, deeplinkUrl);
    }

    public void updateOOBE(MediciWebMessagePayload message) {
        // ComponentRouter.trigger calls listeners on the sender's thread and may do so after this
        // fragment is detached; with no activity the message is dropped.
        if (getActivity() != null) {
            // Types are compared with equals on getType, so a null type or null message throws,
            // which fire catches and logs; any other type, or another state, is ignored.
            if (message.getType().equals("requestAuthorization")) {
                cblCode = message.getCode();
                // View changes are posted to the UI thread because this method runs on the
                // triggering thread. Example: URL "u" and code "ABC" give deeplinkUrl
                // "u?cbl-code=ABC".
                requireActivity().runOnUiThread(() -> {
                    loadingAnimationView.setVisibility(View.GONE);
                    loadingAnimationView.pauseAnimation();
                    cblAuthCodeTextView.setVisibility(View.VISIBLE);
                    cblAuthCodeTextView.setText(cblCode);
                    deeplinkUrl = message.getUrl() + "?cbl-code=" + cblCode;
                    cblPhoneDeeplinkButton.setEnabled(true);
                    cblPhoneDeeplinkButton.setAlpha(Constants.ENABLED_BUTTON_OPACITY);
                });
            } else if (message.getType().equals("authorizationChange")
                    && message.getState().equals("REFRESHED")) {
                getParentFragmentManager().beginTransaction()
                        .replace(R.id.oobe_fragment_container_view, CBLLoadingFragment.class, null)
                        .setReorderingAllowed(true)
                        .commitAllowingStateLoss();
            }
        }
    }

    private String localeToUrl() {
        // The key is Locale.toString, such as "en_GB"; a locale missing from the map falls back to
        // the default domain, and "/code" is appended.
        String alexaWebsiteDomain  = Constants.LOCALE_TO_ALEXA_WEBSITE.getOrDefault(currentLocale.toString(), "amazon.com");
        return alexaWebsiteDomain + "/code";
    }

    @Override
    protected int getParentViewId() {
        // Names the same OOBE container that this class's transactions replace into.
        return R.id.oobe_fragment_container_view;
    }
}
