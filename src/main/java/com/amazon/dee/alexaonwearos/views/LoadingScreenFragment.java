/*
 * Shows a scrollable connecting screen while Alexa connects. onViewCreated marks reconnection as
 * in progress and onDestroy clears that mark. onResume keeps the screen on and schedules a timeout
 * on the main looper. The timeout lets the screen sleep, resets the connecting flag through
 * ComponentRouter and reports an internet disconnect if the app link is still down. A swipe
 * abandons the wait, going to the idle screen after onboarding or to the onboarding education
 * screen before it.
 */
package com.amazon.dee.alexaonwearos.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.wear.widget.SwipeDismissFrameLayout;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.connectivity.XAppRunner;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.utils.MetricsHelper;
import com.amazon.dee.alexaonwearos.utils.Utils;

public class LoadingScreenFragment extends Fragment {

    private static final String TAG = LoadingScreenFragment.class.getSimpleName();
    private ScrollView scrollView;
    private SwipeDismissFrameLayout loadingSwipeDismissFrameLayout;

    /**
     * Runs the timeout on the main looper. onDestroy removes all of its callbacks, so the timeout
     * never runs after the fragment is destroyed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_loading_screen, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stop keeping the screen on after 10 seconds
        handler.postDelayed(() -> {
            // Undoes the keep-screen-on flag set at the top of onResume, so the screen stays lit
            // only for the timeout period.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            ComponentRouter.getInstance().trigger("ResetIsAlexaConnectingFlag" ,false);
            // A link that is still down when the timeout fires becomes an internet-disconnected
            // event. If the link is up, only the flag is reset.
            if (!XAppRunner.getInstance().isxAppRunnerConnected()) {
                ComponentRouter.getInstance().trigger("InteractionEvent:Internet Disconnected");
            }
        }, Constants.SCREEN_TIMEOUT_AFTER_LOADING_SCREEN_MS);

        Log.debug(TAG, "In onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.debug(TAG, "In onPause");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with setReconnectionInProgress(false) in onDestroy, so the mark lasts exactly as
        // long as this fragment.
        MetricsHelper.setReconnectionInProgress(true);
        Log.debug(TAG, "Alexa connecting Loading screen fragment created");
        scrollView = view.findViewById(R.id.loading_screen_scrollView);
        // Gives the scroll view focus so focus-driven input reaches it without a tap.
        scrollView.requestFocus();

        loadingSwipeDismissFrameLayout = view.findViewById(R.id.fragment_loading_screen_swipe);
        loadingSwipeDismissFrameLayout.addCallback(new SwipeDismissFrameLayout.Callback(){
            @Override
            public void onSwipeStarted(SwipeDismissFrameLayout layout) {
                super.onSwipeStarted(layout);
                // A swipe resets the connecting flag at once, just as the timeout would.
                ComponentRouter.getInstance().trigger("ResetIsAlexaConnectingFlag" ,false);
                if (Utils.oobeCompleted()) {
                    // Replaces the main container without a back stack entry, so this fragment is
                    // destroyed. Its onDestroy then cancels the pending timeout.
                    requireActivity().runOnUiThread(() -> {
                        getParentFragmentManager().beginTransaction().replace(R.id.main_fragment_container_view, IdleStateFragment.class, null).setReorderingAllowed(true).commit();
                    });
                } else {
                    ComponentRouter.getInstance().trigger("ShowOOBEEducationScreen");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MetricsHelper.setReconnectionInProgress(false);
        // Remove any pending callbacks
        handler.removeCallbacksAndMessages(null);
        Log.debug(TAG, "In onDestroy");
    }
}
