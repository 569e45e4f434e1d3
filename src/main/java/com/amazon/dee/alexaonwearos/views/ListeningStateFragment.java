/*
 * Shows the listening screen while Alexa hears a request. It plays a Lottie animation and shows
 * one of three things: two hints from the shared hint bank, an onboarding try-out prompt, or the
 * latest caption during a multi-turn exchange. It buzzes on resume and on destroy when haptics are
 * on. The cancel button, a swipe and a "ListeningCancel" event routed through ComponentRouter all
 * end in cancelListeningState. The router listener is registered in onViewCreated and removed in
 * onDestroy, so the two must stay paired.
 */
package com.amazon.dee.alexaonwearos.views;

import static com.amazon.dee.alexaonwearos.constants.Constants.DEFAULT_HINTS_LIST_SIZE;
import static com.amazon.dee.alexaonwearos.constants.Constants.INVOCATION_ENTER_HAPTIC_EFFECT;
import static com.amazon.dee.alexaonwearos.constants.Constants.INVOCATION_EXIT_HAPTIC_EFFECT;
import static com.amazon.dee.alexaonwearos.utils.Utils.isHapticsEnabled;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.wear.widget.SwipeDismissFrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.connectivity.XAppRunner;
import com.amazon.dee.alexaonwearos.guihelper.HintBankHelper;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentListener;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.utils.MetricsHelper;
import com.amazon.dee.alexaonwearos.utils.Utils;

import java.util.List;

public class ListeningStateFragment extends Fragment {

    private static final String TAG = ListeningStateFragment.class.getSimpleName();
    private LottieAnimationView animationView;
    private TextView hintText1;
    private TextView hintText2;
    private ImageView cancelingListeningStateButton;
    private TextView listeningStateTextView;
    private TextView multiTurnTextView;
    /**
     * Keeps the cancel metric from being counted more than once when the button, a swipe and the
     * router event all fire. It is reset to false each time the view is created.
     */
    private boolean listeningStateCancelled;
    private ComponentRouter componentRouter = ComponentRouter.getInstance();
    private ComponentListener cancelListeningStateListener;
    private HintBankHelper hintBankHelper = HintBankHelper.getInstance();
    private List<String> hintList;
    private SwipeDismissFrameLayout swipeDismissFrameLayout;
    private Vibrator vibrator;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_listening_state, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is kept in a field so that onDestroy can pass this same instance to
        // stopListening.
        cancelListeningStateListener = new ComponentListener(data -> cancelListeningState());
        componentRouter.listenTo("ListeningCancel", cancelListeningStateListener);
        // Hints are fetched once per view and reused by resetListeningStateFragment. setHintText
        // reads indexes 0 and 1, so this list must hold at least two entries.
        hintList = hintBankHelper.getNextHints(DEFAULT_HINTS_LIST_SIZE);
        hintBankHelper.cycleThroughHints();
        animationView = view.findViewById(R.id.listening_animation);
        listeningStateTextView = view.findViewById(R.id.listening_state_textview);
        // Before onboarding is complete, the title shows the try-out text instead of the layout's
        // default.
        if (!Utils.oobeCompleted()) {
            listeningStateTextView.setText(getString(R.string.oobe_education_fragment_try_out_title));
        }
        multiTurnTextView = view.findViewById(R.id.multi_turn_text_view);
        hintText1 = view.findViewById(R.id.hint_text_1_textView);
        hintText2 = view.findViewById(R.id.hint_text_2_textView);
        // In a multi-turn exchange the last caption stands in for the title and hints. Those are
        // hidden with INVISIBLE, so they keep their layout space. During onboarding only hintText1
        // is changed and hintText2 keeps its layout text.
        if (MainActivity.getIsMultiTurn()) {
            multiTurnTextView.setText(MainActivity.getLatestCaption());
            adjustViewVisibilityConsideringMultiturn(View.INVISIBLE);
        } else {
            if (!Utils.oobeCompleted()) {
                hintText1.setText(getString(R.string.oobe_education_fragment_try_out_hit));
            } else {
                setHintText();
            }
        }

        Log.debug(TAG, String.format("Find avatar view %s", animationView.getId()));
        cancelingListeningStateButton = view.findViewById(R.id.listening_state_cancel_button);
        listeningStateCancelled = false;
        cancelingListeningStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelListeningState();
            }
        });
        swipeDismissFrameLayout = view.findViewById(R.id.listening_state_fragment_swipe_dismiss);
        // Cancelling begins as soon as a swipe starts, without waiting for the dismiss gesture to
        // finish.
        swipeDismissFrameLayout.addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onSwipeStarted(SwipeDismissFrameLayout layout) {
                super.onSwipeStarted(layout);
                cancelListeningState();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // keep the screen on during ListeningStateFragment
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Let the window extend outside the screen bounds
        if (getActivity() != null && getActivity().getWindow() != null) {
            // Cleared again in onPause, so the no-limits layout applies only while this screen is
            // in front.
            getActivity()
                    .getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // Starts the animation only when the activity window exists. onStop pauses it, so each
            // return to this screen starts it again.
            animationView.playAnimation();

            Log.debug(TAG, "Play animation");
        }
        // The enter haptic fires on every resume, so a pause and resume cycle buzzes again. The
        // exit haptic fires once in onDestroy.
        if (isHapticsEnabled(requireActivity().getApplicationContext())) {
            vibrator = (Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(INVOCATION_ENTER_HAPTIC_EFFECT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the window layout change from onResume and restores visible system UI when the
        // screen leaves the foreground.
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity()
                    .getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            getActivity()
                    .getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // animationView stays null if the view was never created, so the guard avoids a crash when
        // the fragment stops early.
        if (animationView != null) {
            animationView.pauseAnimation();
        }
        Log.debug(TAG, "Pause animation");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animationView != null) {
            animationView.cancelAnimation();
        }
        if (isHapticsEnabled(requireActivity().getApplicationContext())) {
            vibrator = (Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(INVOCATION_EXIT_HAPTIC_EFFECT);
        }
        // Unregisters the instance stored in onViewCreated, so a destroyed fragment no longer
        // reacts to router cancel events.
        componentRouter.stopListening("ListeningCancel", cancelListeningStateListener);
        Log.debug(TAG, "Cancel animation");
    }

    /**
     * Switches from the multi-turn layout back to the hints. If the views are not bound yet, the
     * NullPointerException is caught and only logged. An IndexOutOfBoundsException from a short
     * hint list is not caught here.
     */
    public void resetListeningStateFragment() {
        try {
            multiTurnTextView.setVisibility(View.INVISIBLE);
            adjustViewVisibilityConsideringMultiturn(View.VISIBLE);
            setHintText();
        } catch (NullPointerException exception) {
            Log.debug(TAG, "Listening state fragment's view inaccessible: " + exception.getLocalizedMessage());
        }
    }

    /**
     * Sets the title and both hints together; the caller handles multiTurnTextView on its own.
     */
    private void adjustViewVisibilityConsideringMultiturn(int visibility) {
        listeningStateTextView.setVisibility(visibility);
        hintText1.setVisibility(visibility);
        hintText2.setVisibility(visibility);
    }

    private void setHintText() {
        hintText1.setText(hintList.get(0));
        hintText2.setText(hintList.get(1));
    }

    /**
     * Every call sends the cancel message and triggers the cancel event, even on repeats. Only the
     * metric is counted once. During onboarding it also asks the router for the onboarding finish
     * screen.
     */
    private void cancelListeningState() {
        Log.debug(TAG, "cancel state");
        XAppRunner.getInstance().sendCancelAlexaInteractionMessage();
        componentRouter.trigger("InteractionEvent:Cancel");
        if (!Utils.oobeCompleted()) {
            componentRouter.trigger("ShowOOBEFinishScreen");
        }
        if (!listeningStateCancelled) {
            MetricsHelper.recordListeningCancel();
            listeningStateCancelled = true;
        }
    }

}
