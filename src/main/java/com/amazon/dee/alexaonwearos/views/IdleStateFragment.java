/*
 * Builds the idle screen: a scrollable column of shuffled voice-command hints, a settings button,
 * and an animated push-to-talk button. When the view is created, the hints are inflated from
 * string resources and then the button's load-up animation starts. When that animation ends, the
 * tap animation appears, and it is tinted and replayed only while Do Not Disturb is on. Tapping
 * the button plays the tap animation; when it ends, a metric is recorded and the
 * "InteractionEvent:AlexaButtonPress" router event fires. On resume the window is kept awake for a
 * fixed delay unless the static hold flag is set. A layout listener attached on pause keeps the
 * scroll view pinned to the top until the next resume.
 */
package com.amazon.dee.alexaonwearos.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.constants.MetricsConstants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentListener;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.settings.SettingsActivity;
import com.amazon.dee.alexaonwearos.utils.MetricsHelper;
import com.amazon.dee.alexaonwearos.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class IdleStateFragment extends Fragment {
    private static final int NO_PADDING = 0;
    static final String TAG = IdleStateFragment.class.getSimpleName();
    /**
     * Shared router, used both to receive Do Not Disturb updates and to emit the button-press
     * event.
     */
    final ComponentRouter componentRouter = ComponentRouter.getInstance();
    /**
     * Set from router "UpdateDoNotDisturb" events and read only when showTapAnimation runs, so a
     * change takes effect at the next tap animation, not one already playing.
     */
    private boolean doNotDisturb;
    /**
     * Built once per fragment instance and reshuffled on each view creation, so it outlives view
     * recreation while the instance lives.
     */
    private ArrayList<String> hintBank;
    private LinearLayout idleStateHintsLinearLayout;
    private ScrollView idleFragmentScrollView;
    /**
     * Created on the first resume, added on pause and removed on the next resume, so it only
     * resets scrolling while the fragment is paused.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    /**
     * Static, so the value is shared by every instance; when true, onResume leaves
     * FLAG_KEEP_SCREEN_ON untouched.
     */
    private static boolean holdScreenActive = false;
    private int hintSpacing;
    private float hintTextSize;
    private int hintTextLineHeight;
    /**
     * Main-thread handler for the delayed screen-timeout task; onPause removes everything posted
     * to it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private View mView;
    private LottieAnimationView tapAnimation;
    private TextView settingsButton;
    private LottieAnimationView pttButton;

    public IdleStateFragment() {

    }

    /**
     * Read only in onResume, so it must be set before a resume to affect it.
     */
    public static void setHoldScreenActive(boolean holdScreenActive) {
        IdleStateFragment.holdScreenActive = holdScreenActive;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_idle_state, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The router value is cast and unboxed, so this event must deliver a non-null Boolean.
        componentRouter.listenTo("UpdateDoNotDisturb",
                new ComponentListener(value -> updateDoNotDisturb((Boolean) value)));
        settingsButton = view.findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        idleStateHintsLinearLayout = mView.findViewById(R.id.idle_fragment_hint_textviews_layout);
        idleFragmentScrollView = mView.findViewById(R.id.idle_fragment_scrollview);
        // Gives the scroll view focus and starts it at the top before the hints are added.
        idleFragmentScrollView.requestFocus();
        idleFragmentScrollView.scrollTo(0, 0);
        // Clears earlier hint views so regenerating does not show each hint twice.
        idleStateHintsLinearLayout.removeAllViews();
        // getDimension returns pixels, which is why addTextView sets the size with
        // COMPLEX_UNIT_PX; the line height and spacing are truncated to whole pixels.
        hintTextSize = getResources().getDimension(R.dimen.textStyleBody3_textSize);
        hintTextLineHeight = (int) getResources().getDimension(R.dimen.textStyleBody3_lineHeight);
        hintSpacing = (int) getResources().getDimension(R.dimen.idleFragment_hint_spacing);
        // Hints are laid out first; the push-to-talk animation starts after them.
        generateRandomHintTextViews();
        showPushToTalkButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the listener is only created; on later resumes the one added by
        // onPause is detached first, so the user's scrolling is no longer overridden.
        if (onGlobalLayoutListener != null) {
            removeScrollResetListener();
        } else {
            onGlobalLayoutListener = () -> idleFragmentScrollView.scrollTo(NO_PADDING, NO_PADDING);
        }
        // Both window flags need an attached activity with a window; otherwise this whole step is
        // skipped.
        if (getActivity() != null && getActivity().getWindow() != null) {
            if (!holdScreenActive) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.debug(TAG, "adding flags for IDLE FLAG_KEEP_SCREEN_ON");
                // Keep-screen-on then lasts only SCREEN_TIMEOUT_AFTER_ALEXA_RESPONSE milliseconds
                // after each resume.
                setScreenTimeOutAfterAlexaResponse();
            }
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, every global layout scrolls the hints back to the top, so the list is at
        // its start on return.
        addScrollResetListener();
        // Cancels a pending screen-timeout task so it cannot run while the fragment is paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets up the push-to-talk button and its tap animation, then plays the button animation
     *
     */
    private void showPushToTalkButton() {
        // Hidden until the load-up animation ends or the button is tapped.
        tapAnimation = mView.findViewById(R.id.tap_animation);
        tapAnimation.setVisibility(View.INVISIBLE);
        // Play only frames 0 to 90 of the button animation
        pttButton = mView.findViewById(R.id.main_alexa_button);
        pttButton.setMinAndMaxFrame(Constants.LOAD_UP_ANIMATION_START_FRAME, Constants.LOAD_UP_ANIMATION_FINAL_FRAME);
        // When the clamped load-up animation finishes, control passes to showTapAnimation.
        pttButton.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                super.onAnimationEnd(animation);
                showTapAnimation();
            }
        });
        pttButton.setOnClickListener(v -> {
            // Stops the load-up animation before the tap response plays.
            pttButton.cancelAnimation();
            tapAnimation.setVisibility(View.VISIBLE);
            // Clears any Do Not Disturb tint by returning a null color filter for every layer
            // matched by "*".
            tapAnimation.addValueCallback(new KeyPath("*"), LottieProperty.COLOR_FILTER,
                    frameInfo -> null);
            tapAnimation.setSpeed(Constants.TAP_ANIMATION_DEFAULT_SPEED);
            // Drops listeners left by showTapAnimation, so only the press listener below runs when
            // this play ends.
            tapAnimation.removeAllAnimatorListeners();
            tapAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    Log.debug(TAG, "Tap animation ended");
                    MetricsHelper.recordInvocation(MetricsConstants.InvocationType.VIRTUAL_BUTTON_CLICK);
                    // The metric and the press event fire when the tap animation finishes, not at
                    // the click itself.
                    componentRouter.trigger("InteractionEvent:AlexaButtonPress");
                }
            });
            tapAnimation.playAnimation();
            Log.debug(TAG, "PTT Virtual Button clicked");
        });
        pttButton.playAnimation();
    }

    /**
     * Shows the tap animation; in Do Not Disturb mode plays it tinted,
     * then black, then returns it to its normal color
     */
    private void showTapAnimation() {
        // Without Do Not Disturb the animation is only made visible, not played.
        tapAnimation.setVisibility(View.VISIBLE);
        if (doNotDisturb) {
            // "*" matches every layer, so each color filter below applies to the whole animation.
            KeyPath keyPath = new KeyPath("*");

            AnimatorListenerAdapter returnToNormal = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    super.onAnimationEnd(animation);
                    /* return to normal color */
                    tapAnimation.addValueCallback(keyPath, LottieProperty.COLOR_FILTER,
                            frameInfo -> null);
                }
            };

            // Second stage: after the tinted pulse, it replays the animation in black at the delay
            // speed. It detaches itself so it runs once, and arms returnToNormal for the end of
            // that replay.
            AnimatorListenerAdapter endListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    super.onAnimationEnd(animation);

                    /* make it completely black */
                    tapAnimation.addValueCallback(keyPath, LottieProperty.COLOR_FILTER,
                            frameInfo -> new SimpleColorFilter(Color.BLACK));

                    tapAnimation.setSpeed(Constants.DO_NOT_DISTURB_DELAY_SPEED);
                    tapAnimation.addAnimatorListener(returnToNormal);
                    tapAnimation.removeAnimatorListener(this);
                    tapAnimation.playAnimation();
                }
            };

            /* change the animation to DND mode */
            tapAnimation.addValueCallback(keyPath, LottieProperty.COLOR_FILTER,
                    frameInfo -> new SimpleColorFilter(Color.parseColor("#A823DD")));
            // The sequence is tinted at pulse speed, then black at delay speed, then the filter is
            // cleared.
            tapAnimation.setSpeed(Constants.DO_NOT_DISTURB_PULSE_SPEED);
            tapAnimation.addAnimatorListener(endListener);
            tapAnimation.playAnimation();
        }
    }

    /**
     * Update the Do Not Disturb status based on the passed in value
     *
     * @param doNotDisturb {boolean} Do Not Disturb status
     */
    private void updateDoNotDisturb(boolean doNotDisturb) {
        // Only stores the flag; no animation is replayed here.
        this.doNotDisturb = doNotDisturb;
    }

    /**
     * Clears FLAG_KEEP_SCREEN_ON after a delay so the screen can time out
     */
    private void setScreenTimeOutAfterAlexaResponse() {
        // Posted to the fragment's handler so that onPause can cancel it before it clears the
        // flag.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.debug(TAG, "Clearing flags for IDLE FLAG_KEEP_SCREEN_ON");
            }
        }, Constants.SCREEN_TIMEOUT_AFTER_ALEXA_RESPONSE);
    }

    /**
     * generate a shuffled list of hint text views to be added to the fragment
     *
     */
    private void generateRandomHintTextViews() {
        // Built lazily on first use, so later view creations reuse the same strings and only their
        // order changes.
        if (hintBank == null) {
            initHintBank();
        }
        // Shuffles in place, so each newly created view shows the hints in a new random order.
        Collections.shuffle(hintBank);

        for (int i = 0; i < hintBank.size(); i++) {
            addTextView(hintBank.get(i));
        }
    }

    /**
     * adds a textview with a hint in it to the layout
     *
     */
    private void addTextView(String hint) {
        // Each hint gets its own TextView, appended in shuffled order.
        TextView textView = new TextView(getContext());
        textView.setText(hint);
        textView.setTextColor(getResources().getColor(R.color.colorWhite, null));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
        textView.setLineHeight(hintTextLineHeight);
        textView.setTypeface(getResources().getFont(R.font.amazon_ember_display_rg));
        textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        // Bottom padding alone supplies the hintSpacing gap between consecutive hints.
        textView.setPadding(NO_PADDING, NO_PADDING, NO_PADDING, hintSpacing);
        idleStateHintsLinearLayout.addView(textView);

        // layout params exist only after the view has been added to its parent
        textView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private void addScrollResetListener() {
        idleFragmentScrollView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private void removeScrollResetListener() {
        idleFragmentScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * initializes a list of hints from the string resources; workout hints are
     * only added on API 30+ when the system locale is en-US
     *
     */
    public void initHintBank() {
        // An anonymous ArrayList subclass whose instance initializer adds the 19 base hints; their
        // order does not matter because the list is shuffled before display.
        hintBank = new ArrayList<String>() {
            {
                add(getResources().getString(R.string.hint1_call_mom));
                add(getResources().getString(R.string.hint4_play_house_music));
                add(getResources().getString(R.string.hint6_play_my_playlist_on_spotify));
                add(getResources().getString(R.string.hint7_set_a_10_min_timer));
                add(getResources().getString(R.string.hint8_remind_me_to_make_a_call_at_3pm));
                add(getResources().getString(R.string.hint9_order_sunscreen));
                add(getResources().getString(R.string.hint10_whats_on_my_todo_list));
                add(getResources().getString(R.string.hint11_turn_on_the_lights));
                add(getResources().getString(R.string.hint12_what_are_my_notifications));
                add(getResources().getString(R.string.hint13_what_can_you_do));
                add(getResources().getString(R.string.hint14_tell_me_a_fact));
                add(getResources().getString(R.string.hint15_tell_me_a_joke));
                add(getResources().getString(R.string.hint16_whats_my_commute));
                add(getResources().getString(R.string.hint17_whats_the_weather));
                add(getResources().getString(R.string.hint18_will_it_rain_tomorrow));
                add(getResources().getString(R.string.hint20_skip_this_song));
                add(getResources().getString(R.string.hint21_whats_on_my_calendar));
                add(getResources().getString(R.string.hint22_add_popcorn_to_my_shopping_list));
                add(getResources().getString(R.string.hint24_create_a_shopping_list));
            }
        };


        // Workout hints need API 30 (R) or later and a first system locale tag of exactly "en-US".
        // For example, "en-GB" gets only the 19 base hints, while en-US on API 30 gets 23. The
        // device's system locale is checked, not the app's configuration.
        if (Utils.getAndroidBuildVersionSDK() >= Build.VERSION_CODES.R && ("en-US").equals(Resources.getSystem().getConfiguration().getLocales().get(0).toLanguageTag())) {
            hintBank.add(getResources().getString(R.string.hint2_start_my_workout));
            hintBank.add(getResources().getString(R.string.hint3_pause_my_run));
            hintBank.add(getResources().getString(R.string.hint5_resume_my_walk));
            hintBank.add(getResources().getString(R.string.hint25_end_my_workout));
        }
    }

}
