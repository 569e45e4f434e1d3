/*
 * Shows the thinking state while Alexa handles a request: an animation plus text that depends on
 * the mode, either the latest caption in a multi-turn exchange, an OOBE try-out prompt, or two
 * hints from HintBankHelper. The animation plays in onResume, pauses in onStop and is cancelled in
 * onDestroy, and the window may draw past the screen limits only while the fragment is resumed.
 * The cancel button and a swipe both use one cancel path that leaves the screen.
 */
package com.amazon.dee.alexaonwearos.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.wear.widget.SwipeDismissFrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.guihelper.HintBankHelper;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.utils.MetricsHelper;
import com.amazon.dee.alexaonwearos.utils.Utils;

import java.util.List;

public class ThinkingStateFragment extends Fragment {

    private LottieAnimationView animationView;

    private static final String TAG = ThinkingStateFragment.class.getSimpleName();

    private ComponentRouter componentRouter = ComponentRouter.getInstance();

    private HintBankHelper hintBankHelper = HintBankHelper.getInstance();

    private List<String> hintList;

    private TextView thinkingStateTextView;

    private TextView hintText1;

    private TextView hintText2;

    private TextView multiTurnTextView;

    private ImageView cancelThinkingStateButton;

    private SwipeDismissFrameLayout swipeDismissFrameLayout;

    /**
     * Reset in onViewCreated, so the metric is recorded at most once per view.
     */
    private boolean thinkingStateCancelled; // Only record the cancel metric once.
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_thinking_state, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Get the hint strings list
        hintList = hintBankHelper.getHintList();
        animationView = view.findViewById(R.id.thinking_animation);
        thinkingStateTextView = view.findViewById(R.id.thinking_state_textview);
        // Before OOBE completes the title becomes the try-out prompt; in multi-turn mode it is
        // hidden anyway.
        if (!Utils.oobeCompleted()) {
            thinkingStateTextView.setText(getString(R.string.oobe_education_fragment_try_out_title));
        }
        multiTurnTextView = view.findViewById(R.id.multi_turn_text_view);
        hintText1 = view.findViewById(R.id.hint_text_1_textView);
        hintText2 = view.findViewById(R.id.hint_text_2_textView);
        // Multi-turn shows the latest caption and hides the title and both hints; otherwise OOBE
        // sets only the first hint, and the normal case needs at least two entries in the hint
        // list.
        if (MainActivity.getIsMultiTurn()) {
            multiTurnTextView.setText(MainActivity.getLatestCaption());
            thinkingStateTextView.setVisibility(View.INVISIBLE);
            hintText1.setVisibility(View.INVISIBLE);
            hintText2.setVisibility(View.INVISIBLE);
        } else if (!Utils.oobeCompleted()) {
            hintText1.setText(getString(R.string.oobe_education_fragment_try_out_hit));
        } else {
            hintText1.setText(hintList.get(0));
            hintText2.setText(hintList.get(1));
        }
        cancelThinkingStateButton  = view.findViewById(R.id.thinking_state_cancel_button);
        thinkingStateCancelled = false;
        cancelThinkingStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thinkingStateCancel();
            }
        });
        swipeDismissFrameLayout = view.findViewById(R.id.thinking_state_fragment_swipe_dismiss);
        // A swipe cancels like the button, as soon as the swipe begins rather than when it
        // completes.
        swipeDismissFrameLayout.addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onSwipeStarted(SwipeDismissFrameLayout layout) {
                super.onSwipeStarted(layout);
                thinkingStateCancel();
            }
        });
    }

    /**
     * Lets the window extend beyond the screen limits and plays the thinking animation.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && getActivity().getWindow() != null) {
            // Added on each resume and cleared in onPause, so the flag is set only while this
            // fragment is resumed.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            Log.debug(TAG, "Playing animation");
            animationView.playAnimation();
        }
    }

    /**
     * Restores the window flags and the system UI visibility.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Pause the animation if ThinkingStateFragment.onStop is called.
     */
    @Override
    public void onStop(){
        super.onStop();
        Log.debug(TAG, "Pausing animation");
        // The null check covers a stop before onViewCreated has assigned the view.
        if (animationView != null) {
            animationView.pauseAnimation();
        }
    }

    /**
     * Cancel the animation if ThinkingStateFragment is destroyed.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.debug(TAG, "Cancelling animation");
        if (animationView != null) {
            animationView.cancelAnimation();
        }
    }

    /**
     * Marks the cancellation in MainActivity and leaves for idle, or for the OOBE finish screen
     * before OOBE completes; repeated cancels trigger navigation each time, but only the first
     * records the metric.
     */
    private void thinkingStateCancel(){
        MainActivity.setThinkingStateCancelled(true);
        if (Utils.oobeCompleted()) {
            componentRouter.trigger("InteractionEvent:Idle");
        } else {
            componentRouter.trigger("ShowOOBEFinishScreen");
        }
        Log.debug(TAG, "Thinking state cancelled");
        if (!thinkingStateCancelled) {
            MetricsHelper.recordThinkingCancel();
            thinkingStateCancelled = true;
        }
    }
}
