package com.amazon.dee.alexaonwearos.oobe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.utils.Utils;

/**
 * Teaches the Alexa button. A button animation plays and then a tap hint appears. Tapping the
 * button plays the hint and sends a simulated press, and "later" jumps to the finish screen.
 */
public class EducationScreenFragment extends Fragment {
    static final String TAG = EducationScreenFragment.class.getSimpleName();
    final ComponentRouter componentRouter = ComponentRouter.getInstance();
    private View mView;
    private TextView laterButton;
    private TextView tryOutText;
    private LottieAnimationView pttButton;
    private LottieAnimationView tapAnimation;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_oobe_education_screen,
                container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Utils.updateOOBECache(Constants.OOBEProgress.OOBE_EDUCATION_SCREEN);
        Context context = requireContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE);
        // Records that onboarding reached this screen. CustomizationFragment resets the same flag
        // when the user leaves for Settings.
        sharedPreferences.edit().putBoolean("winback_oobe_progress_made", true).apply();
        // Only the exact tag de-DE matches, so de-AT or de-CH keep the default height and margin.
        if (isDeutschDeLocale()) {
            tryOutText = mView.findViewById(R.id.education_try_out_text);
            tryOutText.getLayoutParams().height = (int) getResources().getDimension(R.dimen.oobe_education_fragment_try_out_text_view_layout_height_local_de_DE);
        }
        laterButton = mView.findViewById(R.id.later_button);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                componentRouter.trigger("ShowOOBEFinishScreen");
            }
        });
        tapAnimation = mView.findViewById(R.id.tap_animation);
        // The hint stays hidden until the intro animation ends or the button is tapped.
        tapAnimation.setVisibility(View.INVISIBLE);
        showPushToTalkButton();
    }

    private void showPushToTalkButton() {
        tapAnimation = mView.findViewById(R.id.tap_animation);
        tapAnimation.setVisibility(View.INVISIBLE);
        if (isDeutschDeLocale()) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tapAnimation.getLayoutParams();
            layoutParams.setMargins(Constants.MARGIN_ZERO, (int) getResources().getDimension(
                    R.dimen.oobe_education_fragment_animation_margin_top_local_de_DE), Constants.MARGIN_ZERO, Constants.MARGIN_ZERO);
            tapAnimation.setLayoutParams(layoutParams);
        }
        pttButton = mView.findViewById(R.id.main_alexa_button);
        // Playback is limited to frames 0–90, so the end listener fires after frame 90, not at the
        // composition's last frame.
        pttButton.setMinAndMaxFrame(Constants.LOAD_UP_ANIMATION_START_FRAME, Constants.LOAD_UP_ANIMATION_FINAL_FRAME);
        pttButton.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tapAnimation.setVisibility(View.VISIBLE);
            }
        });
        pttButton.setOnClickListener(
                v -> {
                    // The intro is cut short, so the hint is made visible directly instead of
                    // waiting for the end listener.
                    pttButton.cancelAnimation();
                    tapAnimation.setVisibility(View.VISIBLE);
                    tapAnimation.addValueCallback(
                            new KeyPath("*"), LottieProperty.COLOR_FILTER, (frameInfo) -> null);
                    tapAnimation.setSpeed(Constants.TAP_ANIMATION_DEFAULT_SPEED);
                    // Earlier listeners are dropped so repeated taps keep a single listener, and
                    // each finished playback sends one press event.
                    tapAnimation.removeAllAnimatorListeners();
                    tapAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Log.debug(TAG, "Tap animation ended");
                            // The simulated press is sent only after the hint animation completes.
                            componentRouter.trigger("InteractionEvent:AlexaButtonPress");
                        }
                    });
                    tapAnimation.playAnimation();
                    Log.debug(TAG, "PTT Virtual Button clicked");
                });
        pttButton.playAnimation();
    }

    private boolean isDeutschDeLocale() {
        // Reads the first system locale rather than this app's resources, so an app-level locale
        // override does not change the layout.
        return "de-DE".equals(Resources.getSystem().getConfiguration().getLocales().get(0).toLanguageTag());
    }
}
