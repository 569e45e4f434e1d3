/*
 * Shows Alexa's spoken response on the watch as one child fragment in a single container: a
 * caption, a weather card, a list card, or an SMS confirmation. Captions, cards and SMS results
 * arrive through ComponentRouter listeners exposed by getters; while the fragment is not resumed
 * they are kept in fields and drawn later by onResume. Fields such as isCaptionOnHold, caption,
 * cardEvent and the weather latch are shared by these handlers and the lifecycle methods, so the
 * order in which things arrive decides what is shown. When Alexa goes from Speaking to Idle, the
 * cancel button turns into a re-invoke button and the screen may turn off after a delay.
 */
package com.amazon.dee.alexaonwearos.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.wear.widget.SwipeDismissFrameLayout;

import com.amazon.dee.alexaonwearos.AlexaOnWearOSApplication;
import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.alexa.AlexaState;
import com.amazon.dee.alexaonwearos.alexa.AlexaStateChangeEvent;
import com.amazon.dee.alexaonwearos.connectivity.XAppRunner;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.constants.MetricsConstants;
import com.amazon.dee.alexaonwearos.event.DisplayCardEvent;
import com.amazon.dee.alexaonwearos.guihelper.ListHelper;
import com.amazon.dee.alexaonwearos.guihelper.WeatherDeserializer;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentListener;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.pojos.BasicSMS;
import com.amazon.dee.alexaonwearos.utils.GsonSingleton;
import com.amazon.dee.alexaonwearos.utils.MetricsHelper;
import com.amazon.dee.alexaonwearos.utils.SmsCaptionManager;
import com.amazon.dee.alexaonwearos.utils.SmsSendingHelper;
import com.amazon.dee.alexaonwearos.utils.Utils;
import com.google.gson.Gson;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SpeakingStateFragment extends Fragment {
    private static final String TAG = SpeakingStateFragment.class.getSimpleName();
    private final Gson gson = GsonSingleton.getInstance();
    private final ComponentRouter componentRouter = ComponentRouter.getInstance();
    private String caption = null;
    /**
     * While true, incoming captions are discarded. It is set when a list card is drawn and while
     * onResume waits for a weather card, and cleared by the buttons, the swipe, resetCaptionOnHold
     * and the end of onResume's caption branch.
     */
    private boolean isCaptionOnHold = false;
    /**
     * True between onViewCreated and onDestroy; other code reads it through
     * getSpeakingStateFragmentCreated.
     */
    private boolean isSpeakingStateFragmentCreated = false;
    // caption kept from onDestroy(), rendered in onResume() when there is no card or newer caption
    private String previousCaption = null;
    /**
     * Last weather card seen by cardUiUpdate, kept even when it is drawn at once, so onResume can
     * render it after a weather wait or a deferral.
     */
    private DisplayCardEvent weatherCardCache = null;
    /**
     * A card that arrived while the fragment was not resumed; when non-null, onResume renders a
     * card instead of captions. onDestroy clears it.
     */
    private DisplayCardEvent cardEvent = null;
    /**
     * Counted down by updateCardStatus; onResume replaces it with a fresh latch before each
     * weather wait.
     */
    private CountDownLatch countDownLatch = new CountDownLatch(Constants.COUNT_DOWN_LATCH_INIT);
    /**
     * Copy of the caption taken before the weather wait, drawn if no card arrives in time.
     */
    private String captionCache = null;

    // lateWeatherCardReceived is a flag to indicate that the weather card has been received late
    // and already have a caption on hold
    private boolean lateWeatherCardReceived = false;

    /**
     * Most recent list card drawn; onCreateView sends it again while captions are on hold, so a
     * recreated view shows the list again.
     */
    private DisplayCardEvent previousListCard = null;
    /**
     * Main-thread handler that only ever holds the delayed screen-timeout runnable, so clearing
     * all its callbacks cancels that timeout.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ImageView alexaReInvokeButton;
    private ImageView alexaCancelButton;
    private SwipeDismissFrameLayout swipeDismissFrameLayout;
    private FragmentManager fragmentManager = getFragmentManager();
    private final CaptionFragment captionFragment = new CaptionFragment();
    private final SMSResponseFragment smsResponseFragment = new SMSResponseFragment();
    private String cardType;
    /**
     * Set once a send-SMS caption hands off to the SMS flow; it stops the button swap at end of
     * speech and lets onResume replay lastSMS.
     */
    private boolean isSMSCaptionEnabled = false;
    private ComponentListener endOfAlexaSpeechEvent;
    /**
     * Set when the post-speech timeout is scheduled; onStop uses it to show the OOBE finish screen
     * once.
     */
    private boolean isSpeechEnded = false;
    private BroadcastReceiver screenOffReceiver;
    /**
     * Last SMS shown, replayed by onResume; cleared when a send fails.
     */
    private BasicSMS lastSMS;
    private Resources res;
    private final ComponentListener captionDisplayListener = new ComponentListener(caption -> captionUiUpdate((String) caption));
    private final ComponentListener clearCaptionsListener = new ComponentListener(caption -> clearCaptions());
    private final WeatherFragment weatherFragment = new WeatherFragment();
    private final ListFragment listFragment = new ListFragment();
    private final ComponentListener cardDisplayListener = new ComponentListener(card -> cardUiUpdate((DisplayCardEvent) card));
    private ComponentListener sendSMSResponseListener = new ComponentListener(lastSMS -> sendSMSResponseHandler((BasicSMS) lastSMS));
    private ComponentListener smsFailedToSendListener = new ComponentListener(smsFailedToSend -> smsFailedToSendHandler((Boolean) smsFailedToSend));

    public ComponentListener getCaptionDisplayListener() {
        return captionDisplayListener;
    }

    public ComponentListener getCardDisplayListener() {
        return this.cardDisplayListener;
    }

    public ComponentListener getSendSMSResponseListener() {
        return sendSMSResponseListener;
    }

    public ComponentListener getSMSFailedToSendListener() {
        return this.smsFailedToSendListener;
    }

    /**
     * Registers router listeners each time the view is created: a weather-card arrival releases
     * the onResume wait, the Idle state ends speech handling, and StopListeningForEndOfSpeech
     * removes that Idle listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreate(savedInstanceState);
        Log.debug(TAG, "In onCreateView");

        ComponentListener weatherCardReceivedListener = new ComponentListener(arg -> updateCardStatus());
        componentRouter.listenTo("WeatherCardReceived", weatherCardReceivedListener);

        // If card is on hold
        if (isCaptionOnHold) {
            // The held list card is triggered again through the router and also stored in
            // cardEvent, which onResume then renders as a list card.
            cardEvent = previousListCard;
            ComponentRouter.getInstance().trigger("DisplayContent:Card", cardEvent);
        }

        // Listen to when stateUpdate:Idle comes as that'll mark end
        // when stateFragment will stop displaying captions
        endOfAlexaSpeechEvent = new ComponentListener((stateChange -> handleEndOfAlexaSpeechEvent((AlexaStateChangeEvent) stateChange)));
        // Kept in a field so stopListeningForEndOfSpeech can remove exactly this listener.
        ComponentRouter.getInstance().listenTo("StateUpdate:" + AlexaState.Idle.getValue(), endOfAlexaSpeechEvent);
        componentRouter.listenTo("StopListeningForEndOfSpeech", new ComponentListener(stopSpeechEvent -> stopListeningForEndOfSpeech()));

        return inflater.inflate(R.layout.fragment_speaking_state, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug(TAG, "In onResume");

        // If card is currently on hold
        if (cardEvent != null) {
            if (isCaptionOnHold &&
                    cardEvent != null &&
                    !cardEvent.getCardType().equals("ListCard")) {
                // A held non-list card means a weather card may be outstanding; this marks it
                // received and releases the latch before the weather card is drawn from
                // weatherCardCache.
                updateCardStatus();
            }
            if (cardEvent.getCardType().equals("WeatherCard")) {
                cardUiUpdate(weatherCardCache); // render weather cards immediately on Resume
            } else if (cardEvent.getCardType().equals("ListCard")) {
                cardUiUpdate(cardEvent); // render list cards immediately onResume
            }
        } else if (isSMSCaptionEnabled && ((lastSMS != null))) {
            // Clearing the caption and the flag makes this replay happen once; a later resume
            // falls through to the later branches.
            this.caption = null;
            isSMSCaptionEnabled = false;
            sendSMSResponseHandler(lastSMS);
        }
        // If card is already handled, render regular captions:
        else if (caption != null) {
            // Temperature phrases make the caption wait for a weather card: for example "High of
            // 75" waits up to WEATHER_CARD_MAX_WAIT_TIME ms, and if updateCardStatus runs
            // meanwhile the cached card is drawn, otherwise the caption is.
            if (isWeatherRelatedCaption(caption)) {
                Log.debug(TAG, "Weather card detected");
                // A fresh latch with count 1 for this wait, because an earlier latch may already
                // be at zero, and a cleared flag, which a card told outside a wait may have set.
                lateWeatherCardReceived = false;
                countDownLatch = new CountDownLatch(Constants.COUNT_DOWN_LATCH_INIT);
                // waiting for the weather card
                isCaptionOnHold = true;
                captionCache = caption;
                try {
                    // await returns on timeout or once updateCardStatus counts the latch down; its
                    // boolean result is ignored, so lateWeatherCardReceived alone decides which
                    // branch runs.
                    countDownLatch.await(Constants.WEATHER_CARD_MAX_WAIT_TIME, TimeUnit.MILLISECONDS);
                    if (lateWeatherCardReceived) {
                        // Weather Card received late, meaning it should already be in cache
                        Log.debug(TAG, "Late weather card received, rendering weather card");
                        cardUiUpdate(weatherCardCache);
                        // Reset lateWeatherCardReceived flag to false for the next weather query
                        lateWeatherCardReceived = false;
                    } else {
                        // give up transitioning to weather card, since that takes too long
                        Log.debug(TAG, "Weather card not received in time, rendering caption card");
                        createCaptionsFragment(captionCache);
                    }
                } catch (InterruptedException e) {
                    // Restore the interrupted status
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                }
            } else {
                createCaptionsFragment(caption);
            }
            isCaptionOnHold = false; // resume the captions for any other caption cases like error caption
        }
        // If both cardEvent and caption are null, render cached captions:
        else if (previousCaption != null) {
            createCaptionsFragment(previousCaption);
        }
    }

    /**
     * Called by the WeatherCardReceived listener and by onResume; the flag is set before countDown
     * so a waiting onResume sees it as soon as await returns.
     */
    public void updateCardStatus() {
        lateWeatherCardReceived = true;
        countDownLatch.countDown();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        alexaReInvokeButton = view.findViewById(R.id.reinvoke_alexa_button);
        // Re-invoke clears the hold so the new request's captions are shown, records metrics with
        // the type of the last content drawn, and asks the router to start a new interaction.
        alexaReInvokeButton.setOnClickListener(v -> {
            isCaptionOnHold = false;
            MetricsHelper.recordInvocation(MetricsConstants.InvocationType.REINVOKE_BUTTON_CLICK);
            MetricsHelper.recordReinvokeType(cardType);
            componentRouter.trigger("InteractionEvent:AlexaButtonPress");
            Log.debug(TAG, "Reinvoke button clicked");
        });

        alexaCancelButton = view.findViewById(R.id.speaking_state_cancel_button);
        // Cancel removes the Idle listener first so the end-of-speech handler no longer swaps
        // buttons or schedules the timeout, then cancels the Alexa interaction and any SMS send
        // before leaving the screen.
        alexaCancelButton.setOnClickListener(v -> {
            stopListeningForEndOfSpeech();
            isCaptionOnHold = false;
            XAppRunner.getInstance().sendCancelAlexaInteractionMessage();
            SmsCaptionManager.getInstance().cancelSendingSMS();
            ComponentRouter.getInstance().trigger("HideLoadingAnimation", true);
            goToNextScreen();
            Log.debug(TAG, "Cancel button clicked");
        });

        swipeDismissFrameLayout = view.findViewById(R.id.speaking_fragment_swipe_dismiss);
        swipeDismissFrameLayout.addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onSwipeStarted(SwipeDismissFrameLayout layout) {
                // Swiping does the same as the cancel button and also calls
                // IdleStateFragment.setHoldScreenActive(false), starting as soon as the swipe
                // begins.
                super.onSwipeStarted(layout);
                stopListeningForEndOfSpeech();
                isCaptionOnHold = false;
                XAppRunner.getInstance().sendCancelAlexaInteractionMessage();
                SmsCaptionManager.getInstance().cancelSendingSMS();
                ComponentRouter.getInstance().trigger("HideLoadingAnimation", true);
                IdleStateFragment.setHoldScreenActive(false);
                goToNextScreen();
            }
        });
        // Registered on each view creation and unregistered in onDestroy.
        registerScreenOffReceiver();
        setSpeakingStateFragmentCreated(true);
    }

    /**
     * Calendar list cards are ignored, leaving view and state unchanged. Any other card cancels a
     * pending screen timeout and ends the SMS caption mode; when not resumed the card is only
     * stored for onResume, otherwise its JSON is parsed and the matching child fragment replaces
     * the container. A parse failure is logged and leaves the old view in place.
     */
    private void cardUiUpdate(DisplayCardEvent cardEvent) {
        if (isCalendarEvent(cardEvent)) {
            return;
        }
        cardType = cardEvent.getCardType();
        isSMSCaptionEnabled = false;
        Log.debug(TAG, "Card type: " + cardType);
        // Cancel any pending screen timeout
        handler.removeCallbacksAndMessages(null);
        Log.debug(TAG, "Handler is destroyed in cardUiUpdate");
        if ("WeatherCard".equals(cardType)) {
            // caches current weather card to render after caption is shown when weather card displays late during caption display:
            weatherCardCache = cardEvent;
        }
        if (!isResumed()) {
            this.cardEvent = cardEvent;
            Log.debug(TAG, "Defer the Card View rendering until the View is attached");
            return;
        }

        switch (cardType) {
            case "WeatherCard":
                try {
                    // Parsed before the transaction, so a bad payload throws here and nothing is
                    // replaced.
                    WeatherDeserializer weatherCardPayload = gson.fromJson(cardEvent.getJsonString(), WeatherDeserializer.class);
                    weatherFragment.setWeatherCardPayload(weatherCardPayload);
                    // A boolean value to enable weather card when card is received later in cards lifecycle
                    weatherFragment.setCardEnable(true);
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.speaking_fragment_container_view, weatherFragment)
                            .setReorderingAllowed(true)
                            .commit();
                } catch (Exception e) {
                    Log.error(TAG, "Error deserializing weather card payload: " + e);
                }
                break;
            case "ListCard":
                try {
                    Log.debug(TAG, "List card switch entered");
                    // The hold keeps the spoken reply from replacing the list while it is on
                    // screen; it stays until a button, the swipe or resetCaptionOnHold clears it.
                    isCaptionOnHold = true;
                    ListHelper listCardPayload = gson.fromJson(cardEvent.getJsonString(), ListHelper.class);
                    previousListCard = cardEvent; // preserve the prev list card if newer card received
                    listFragment.setListCardPayload(listCardPayload);
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.speaking_fragment_container_view, listFragment)
                            .setReorderingAllowed(true)
                            .commit();
                } catch (Exception e) {
                    Log.error(TAG, "Error deserializing list card payload: " + e);
                }
                break;
            default:
                Log.error(TAG, "Unknown card type");
                break;
        }
    }

    /**
     * Captions are joined as they arrive, e.g. "It is 20" then " degrees" gives "It is 20
     * degrees", and the whole text is redrawn each time. They are dropped while a weather card is
     * enabled or a hold is on; a caption with both "?" and "weather" disables the weather card but
     * is dropped too.
     */
    private void captionUiUpdate(String caption) {
        this.cardType = "Caption";
        // Cancel any pending screen timeout
        handler.removeCallbacksAndMessages(null);
        Log.debug(TAG, "Handler is destroyed in captionUiUpdate");
        if (weatherFragment.getCardEnable()) {
            if (isWeatherQuestionRelatedCaption(caption)) {
                weatherFragment.setCardEnable(false);
            }
            this.caption = null;
        } else if (isCaptionOnHold) {
            // Captions are dropped while they are on hold for a card
            this.caption = null;
        } else {
            if (this.caption != null) {
                this.caption += caption;
            } else {
                this.caption = caption;
            }

            if (!isResumed()) {
                // caption will be populated in the onResume
                Log.debug(TAG, "Defer the Captions View rendering until the View is attached");
                return;
            }
            createCaptionsFragment(this.caption);
        }
    }

    /**
     * A list card counts as a calendar card when its main title equals the calendar title string
     * resource; its JSON is parsed here and again in cardUiUpdate.
     */
    private boolean isCalendarEvent(DisplayCardEvent cardEvent) {
        if ("ListCard".equals(cardEvent.getCardType())) {
            String calendarTitle = AlexaOnWearOSApplication.getContext().getResources().getString(R.string.calendar_list_payload_main_title);
            ListHelper listCardPayload = gson.fromJson(cardEvent.getJsonString(), ListHelper.class);
            String listTitle = listCardPayload.getTitle().getMainTitle();
            return calendarTitle.equals(listTitle);
        }
        return false;
    }

    /**
     * Keeps the SMS in lastSMS so onResume can replay it; the re-invoke button replaces cancel
     * here because handleEndOfAlexaSpeechEvent does not swap them while isSMSCaptionEnabled is
     * true.
     */
    private void sendSMSResponseHandler(BasicSMS sms) {
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.speaking_fragment_container_view, smsResponseFragment)
                .setReorderingAllowed(true)
                .commit();
        replaceCancelButtonWithReinvokeButton();
        smsResponseFragment.setMessage(sms);
        lastSMS = sms;
    }

    /**
     * Clears lastSMS so a later resume cannot replay it. On failure the caption view shows an
     * error chosen by pairing: iPhone pairing first, then a Wear 2 device, else a generic retry
     * message; with false only the loading animation is hidden.
     */
    private void smsFailedToSendHandler(boolean smsFailedToSend) {
        // Hide Loading Dot animation and replace with captions
        ComponentRouter.getInstance().trigger("HideLoadingAnimation", true);
        res = getResources();
        lastSMS = null;
        if (smsFailedToSend) {
            replaceCancelButtonWithReinvokeButton();
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.speaking_fragment_container_view, captionFragment)
                    .setReorderingAllowed(true)
                    .commit();
            String failedError = SmsSendingHelper.getInstance().isPairedWithIPhone() ? res.getString(R.string.fail_to_send_iphone)
                    : SmsSendingHelper.getInstance().isWear2Device() ? res.getString(R.string.fail_to_send_wear2)
                    : res.getString(R.string.fail_to_send_try_again);
            captionFragment.setCaptionPayload(failedError);
        }
    }

    /**
     * Draws the captions, then hands SMS dialog captions to SmsCaptionManager. For a send-SMS
     * caption, caption and previousCaption are cleared so neither is redrawn later, and
     * isSMSCaptionEnabled lets onResume replay lastSMS instead.
     */
    private void createCaptionsFragment(String captions) {
        isSMSCaptionEnabled = false;
        Log.debug(TAG, "In createCaptionsFragment: " + captions);
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.speaking_fragment_container_view, captionFragment)
                .setReorderingAllowed(true)
                .commit();
        captionFragment.setCaptionPayload(captions);

        // Handle SMS messages after rendering captions
        if (SmsCaptionManager.getInstance().isWhatsTheMessageCaption(captions)) {
            Log.debug(TAG, ": In isWhatsTheMessageCaption: " + captions);
            SmsCaptionManager.getInstance().handleWhatsTheMessageCaption();
        } else if (SmsCaptionManager.getInstance().isSendSMSCaption(captions)) {
            Log.debug(TAG, "In isSendSMSCaption: " + captions);
            isSMSCaptionEnabled = true;
            caption = null;
            previousCaption = null;
            SmsCaptionManager.getInstance().handleSendSMSCaption();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug(TAG, "Setting the Caption and Card Event to null in onDestroy");
        previousCaption = this.caption;
        this.caption = null;
        this.cardEvent = null;
        setSpeakingStateFragmentCreated(false);
        handler.removeCallbacksAndMessages(null);
        componentRouter.stopListening("StopListeningForEndOfSpeech");
        stopListeningForEndOfSpeech();
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(screenOffReceiver);
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "Screen off receiver already unregistered");
            }
        }
    }

    /**
     * Case-insensitive match on temperature phrases: "High of 75 degrees Fahrenheit" is true, "It
     * is sunny" is false.
     */
    private boolean isWeatherRelatedCaption(String caption) {
        String enCaption = caption.toLowerCase();
        return enCaption.contains("low of")
                || enCaption.contains("high of") || enCaption.contains("degrees celsius") || enCaption.contains("degrees fahrenheit");
    }

    /**
     * True only when both "?" and "weather" occur, e.g. "What's the weather?"; "weather" alone
     * gives false.
     */
    private boolean isWeatherQuestionRelatedCaption(String caption) {
        String enCaption = caption.toLowerCase();
        return enCaption.contains("?") && enCaption.contains("weather");
    }

    /**
     * Runs when the router reports Idle. The button swap and screen timeout apply only after
     * Speaking with no SMS flow active, while the weather card is disabled on each call so later
     * captions show again.
     */
    private void handleEndOfAlexaSpeechEvent(AlexaStateChangeEvent state) {
        if (state.getOriginalState() == AlexaState.Speaking && !isSMSCaptionEnabled) {
            replaceCancelButtonWithReinvokeButton();
            // let the screen turn off 10 seconds after Alexa has finished speaking
            setScreenTimeOutAfterAlexaResponse();
        }
        weatherFragment.setCardEnable(false);
    }

    /**
     * Only after OOBE is completed; the visibility change is posted to the UI thread through the
     * activity.
     */
    private void replaceCancelButtonWithReinvokeButton() {
        if (Utils.oobeCompleted()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alexaCancelButton.setVisibility(View.GONE);
                    alexaReInvokeButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public boolean getSpeakingStateFragmentCreated() {
        return isSpeakingStateFragmentCreated;
    }

    public void setSpeakingStateFragmentCreated(boolean speakingStateFragmentCreated) {
        this.isSpeakingStateFragmentCreated = speakingStateFragmentCreated;
    }

    private void setScreenTimeOutAfterAlexaResponse() {
        // Recorded for onStop. The runnable clears FLAG_KEEP_SCREEN_ON so the system may turn the
        // screen off; card and caption updates and onDestroy cancel it first.
        isSpeechEnded = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }, Constants.SCREEN_TIMEOUT_AFTER_ALEXA_RESPONSE);
    }

    /**
     * Lets other code release a list-card hold so new captions are drawn again.
     */
    public void resetCaptionOnHold() {
        isCaptionOnHold = false;
    }

    /**
     * Does nothing until onCreateView has created the listener.
     */
    private void stopListeningForEndOfSpeech() {
        if (endOfAlexaSpeechEvent != null) {
            ComponentRouter.getInstance().stopListening("StateUpdate:" + AlexaState.Idle.getValue(), endOfAlexaSpeechEvent);
        }
    }

    public ComponentListener getClearCaptionsListener() {
        return clearCaptionsListener;
    }

    /**
     * Only drops the pending text; the caption already on screen stays.
     */
    private void clearCaptions() {
        caption = null;
    }

    private void registerScreenOffReceiver() {
        // A screen-off ends the interaction through the same Idle event the cancel path uses.
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                componentRouter.trigger("InteractionEvent:Idle");
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(screenOffReceiver, filter);
    }

    /**
     * Before OOBE is completed, leaving goes to the OOBE finish screen instead of idle.
     */
    private void goToNextScreen() {
        if (Utils.oobeCompleted()) {
            componentRouter.trigger("InteractionEvent:Idle");
        } else {
            componentRouter.trigger("ShowOOBEFinishScreen");
        }
    }

    @Override
    public void onStop() {
        Log.debug(TAG, "In onStop");
        super.onStop();
        // During OOBE, stopping after Alexa finished speaking shows the finish screen once;
        // resetting the flag keeps later stops from repeating it.
        if (!Utils.oobeCompleted() && isSpeechEnded) {
            isSpeechEnded = false;
            componentRouter.trigger("ShowOOBEFinishScreen");
        }
    }
}
