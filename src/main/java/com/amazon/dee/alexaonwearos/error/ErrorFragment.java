/*
 * Shows a connectivity error screen whose text, button and swipe behaviour depend on the
 * "screenType" argument, and sends the user back to an earlier screen, on to a troubleshooting
 * screen, or out of the activity. The arguments bundle carries "screenType", "parentId" (the
 * container the parent fragment manager replaces into) and "className" (the simple name of the
 * screen to go back to). For "Internet" errors it subscribes to the router's "xAppRunnerConnected"
 * event, so a reconnection moves on to the idle or education screen; onDestroyView removes that
 * subscription. The help button hands the same bundle to TroubleshootConnectivityFragment, which
 * uses it to rebuild this screen when swiped away.
 */
package com.amazon.dee.alexaonwearos.error;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.wear.widget.SwipeDismissFrameLayout;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentListener;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.oobe.CBLAuthenticationFragment;
import com.amazon.dee.alexaonwearos.oobe.EducationScreenFragment;
import com.amazon.dee.alexaonwearos.oobe.PermissionInformationFragment;
import com.amazon.dee.alexaonwearos.oobe.TermsAndConditionFragment;
import com.amazon.dee.alexaonwearos.settings.AlexaPrivacyFragment;
import com.amazon.dee.alexaonwearos.settings.AlexaTermsFragment;
import com.amazon.dee.alexaonwearos.settings.LegalNoticesFragment;
import com.amazon.dee.alexaonwearos.utils.Utils;
import com.amazon.dee.alexaonwearos.views.IdleStateFragment;

public class ErrorFragment extends Fragment {

    private static final String TAG = ErrorFragment.class.getSimpleName();
    private SwipeDismissFrameLayout errorSwipeDismissFrameLayout;
    private TextView connectivityPageButton;
    private TextView errorStateTitleView;
    private TextView errorStateDescView;
    private String errorStateDescString;
    private String errorStateTitleString;
    /**
     * Shared router instance; the listener is registered and removed on this same object.
     */
    private ComponentRouter componentRouter = ComponentRouter.getInstance();
    /**
     * Kept in a field so onDestroyView can pass the very instance that was registered to
     * stopListening.
     */
    private ComponentListener xAppRunnerListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(TAG, "In onCreate");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_error, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag goes on the hosting activity's window, so it applies to the whole activity, not
        // only to this fragment's view.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.debug(TAG, "In onResume");
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.debug(TAG, "In onViewCreated");


        // requireArguments throws IllegalStateException when no bundle was set, and a missing
        // "parentId" reads as 0.
        Bundle errorBundle = requireArguments();
        String errorType = errorBundle.getString("screenType");
        int parentId = errorBundle.getInt("parentId");
        String className = errorBundle.getString("className");
        // A missing "className" reaches a switch on a null String and throws NullPointerException;
        // an unknown name yields null, and then no swipe callback is added below.
        Fragment prevFragment = getPrevFragment(className);
        // The event payload is ignored; any "xAppRunnerConnected" event runs the same navigation.
        xAppRunnerListener = new ComponentListener(event -> triggerGoToPrevFragmentEvent());


        errorSwipeDismissFrameLayout = view.findViewById(R.id.fragment_error_swipe);
        connectivityPageButton = view.findViewById(R.id.troubleshoot_connectivity_page_button);
        // In the Internet case the title and description views are not looked up, so they keep the
        // layout's own text.
        if("Internet".equals(errorType)) {
            setHelpButton(errorBundle, parentId);
            componentRouter.listenTo("xAppRunnerConnected", xAppRunnerListener);
            setOnSwipeGoToPreviousFragment(prevFragment, parentId);
        } else {
            errorStateTitleView = view.findViewById(R.id.error_state_title);
            errorStateDescView = view.findViewById(R.id.error_state_desc);

            // Only this type turns the button into OK, and a swipe here finishes the activity
            // instead of going back.
            if ("Phone Bluetooth Connection".equals(errorType)) { // set the OK Button
                setOkButton();
                errorStateTitleString = "";
                errorStateDescString = getResources().getString(R.string.alexa_wearables_check_phone_bluetooth_connection);
                setOnSwipeFinishActivity(prevFragment);
            } else { //set the Bluetooth help button
                // Any other type, including null, is shown as the watch Bluetooth error with the
                // help button.
                setHelpButton(errorBundle, parentId);
                errorStateTitleString = getResources().getString(R.string.error_title_bluetooth);
                errorStateDescString = getResources().getString(R.string.alexa_wearables_check_bluetooth);
                setOnSwipeGoToPreviousFragment(prevFragment, parentId);
            }

            errorStateTitleView.setText(errorStateTitleString);
            errorStateDescView.setText(errorStateDescString);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.debug(TAG, "In onDestroyView: Removing xAppRunner update listener");
        // Runs for every screen type, even those that never registered the listener.
        componentRouter.stopListening("xAppRunnerConnected", xAppRunnerListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug(TAG, "In onDestroy");
    }

    /**
     * Builds a fresh instance of the named screen each time, e.g. "AlexaTermsFragment" gives a new
     * AlexaTermsFragment; unmatched names return null.
     */
    private Fragment getPrevFragment(String className) {
        switch (className) {
            case "AlexaPrivacyFragment":
                return new AlexaPrivacyFragment();
            case "AlexaTermsFragment":
                return new AlexaTermsFragment();
            case "CBLAuthenticationFragment":
                return new CBLAuthenticationFragment();
            case "TermsAndConditionFragment":
                return new TermsAndConditionFragment();
            case "IdleStateFragment":
                return new IdleStateFragment();
            case "PermissionInformationFragment":
                return new PermissionInformationFragment();
            case "LegalNoticesFragment":
                return new LegalNoticesFragment();
            case "EducationScreenFragment":
                return new EducationScreenFragment();
        }
        return null;
    }

    /**
     * Picks the target by whether OOBE has finished: the idle screen if so, else the OOBE
     * education screen.
     */
    private void triggerGoToPrevFragmentEvent() {
        Log.debug(TAG, "xAppRunner connected");
        if (Utils.oobeCompleted()) {
            componentRouter.trigger("InteractionEvent:Show Idle Screen");
        } else {
            componentRouter.trigger("ShowOOBEEducationScreen");
        }
    }

    /**
     * prevFragment serves only as a null check here; the activity finishes as soon as a swipe
     * starts, not when it completes.
     */
    private void setOnSwipeFinishActivity(Fragment prevFragment) {
        // finish the app
        if (prevFragment != null) {
            errorSwipeDismissFrameLayout.addCallback(new SwipeDismissFrameLayout.Callback() {
                @Override
                public void onSwipeStarted(SwipeDismissFrameLayout layout) {
                    super.onSwipeStarted(layout);
                    getActivity().finish();
                }
            });
        }

    }

    /**
     * Replaces whatever is in the parentId container with the rebuilt previous screen as soon as a
     * swipe starts; with a null prevFragment the swipe does nothing extra.
     */
    private void setOnSwipeGoToPreviousFragment(Fragment prevFragment, int parentId) {

        if (prevFragment != null) {
            errorSwipeDismissFrameLayout.addCallback(new SwipeDismissFrameLayout.Callback() {
                @Override
                public void onSwipeStarted(SwipeDismissFrameLayout layout) {
                    super.onSwipeStarted(layout);
                    requireActivity().runOnUiThread(() -> getParentFragmentManager().beginTransaction()
                            .replace(parentId, prevFragment, null)
                            .setReorderingAllowed(true)
                            .commit());
                }
            });
        }

    }

    /**
     * Passing the original bundle lets the troubleshooting screen pick its content and container
     * from the same "screenType" and "parentId"; commitAllowingStateLoss avoids the exception a
     * click after state saving would otherwise raise.
     */
    private void setHelpButton(Bundle errorBundle, int parentId) {
        connectivityPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TroubleshootConnectivityFragment troubleshootConnectivityFragment = new TroubleshootConnectivityFragment();
                troubleshootConnectivityFragment.setArguments(errorBundle);
                getParentFragmentManager().beginTransaction()
                        .replace(parentId, troubleshootConnectivityFragment)
                        .setReorderingAllowed(true)
                        .commitAllowingStateLoss();
            }
        });
    }

    /**
     * OK first fires the router navigation event and then finishes the activity.
     */
    private void setOkButton() {
        connectivityPageButton.setText(R.string.error_ok_button_text);
        connectivityPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerGoToPrevFragmentEvent();
                getActivity().finish();
            }
        });
    }
}
