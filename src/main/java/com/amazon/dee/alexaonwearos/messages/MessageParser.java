/*
 * Interprets messages coming from the native service and turns them into app-wide effects. A
 * message that answers a pending request is handed back through ComponentRouter by its id;
 * otherwise only event messages are examined, and their name selects a handler. StateUpdated
 * updates connection, notification and alert state. MediciWebMessage decodes a second,
 * string-encoded payload that drives auth prompts, interaction-state events, captions, cards and
 * media playback, and RefreshWebApp is forwarded as a trigger. Caption spacing and the thinking
 * flag carry over from one message to the next, so the order in which messages arrive matters.
 */
package com.amazon.dee.alexaonwearos.messages;

import android.support.v4.media.session.PlaybackStateCompat;

import com.amazon.dee.alexaonwearos.AlexaMediaBrowserServiceCompat;
import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.connectivity.XAppRunner;
import com.amazon.dee.alexaonwearos.constants.MetricsConstants;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.HelperDAL;
import com.amazon.dee.alexaonwearos.event.DisplayCardEvent;
import com.amazon.dee.alexaonwearos.hardware.SpeakerFocusManager;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.pojos.NativeServiceMessage;
import com.amazon.dee.alexaonwearos.pojos.alertmessages.AlertStateUpdate;
import com.amazon.dee.alexaonwearos.pojos.medicinativemessage.CaptionLines;
import com.amazon.dee.alexaonwearos.pojos.medicinativemessage.MediciWebMessagePayload;
import com.amazon.dee.alexaonwearos.pojos.stateupdate.StateUpdatedPayload;
import com.amazon.dee.alexaonwearos.tar.TARManager;
import com.amazon.dee.alexaonwearos.utils.GsonSingleton;
import com.amazon.dee.alexaonwearos.utils.IdGenerator;
import com.amazon.dee.alexaonwearos.utils.MetricsHelper;
import com.amazon.dee.alexaonwearos.views.IdleStateFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MessageParser {
    private static MessageParser instance;
    private static final String TAG = MessageParser.class.getSimpleName();
    /**
     * Set to true when an alexaStateChanged message reports THINKING, or through the static
     * setter. While it is true, PLAYING and STOPPED player updates skip
     * notifyMSPPlaybackStateUpdatedFromCloud. Because it is static, it is shared by every
     * MessageParser instance.
     */
    private static boolean receivedThinkingStateChangedMessage = false;
    private final String avsConnectionState = "DISCONNECTED";
    /**
     * Last state reported by an alexaStateChanged message; it stays DISCONNECTED until the first
     * such message arrives.
     */
    private String alexaState = "DISCONNECTED";
    /**
     * Holds either CONNECTED or DISCONNECTED. Every InternetConnection state update rewrites it,
     * and getInternetState reads it.
     */
    private String internetState = "DISCONNECTED";
    /**
     * Stays null until the first Notifications state update arrives.
     */
    private String notificationState;
    private String dialogUXState;
    /**
     * Text placed in front of the next shown caption. It is normally a single space and is cleared
     * to an empty string when THINKING arrives, so the first caption of a reply has no leading
     * space.
     */
    private String captionDelimiter = " ";
    //List of the characters that we will need to deal with while we display the renderCaption Messages
    private final Set<Character> characterSet =  new HashSet<>(Arrays.asList('!', '%', ';', ':', ',', '.', '?'));

    public MessageParser() {}

    /**
     * Lets other code reset the thinking flag; nothing in this class sets it back to false.
     */
    public static void setReceivedThinkingStateChangedMessage(boolean receivedThinkingStateChangedMessage) {
        MessageParser.receivedThinkingStateChangedMessage = receivedThinkingStateChangedMessage;
    }

    /**
     * Lazily creates one shared parser on the first call. MessageBus uses this instance, so the
     * caption and state fields keep their values across messages.
     */
    public static MessageParser getInstance() {
        if (instance == null) {
            instance = new MessageParser();
        }
        return instance;
    }

    public String getInternetState() {
        return internetState;
    }

    public String getNotificationState() {
        return notificationState;
    }

    /**
     * Parses NativeServiceMessage, check if it is a response for a component, if event then delegate messages to correct helper
     * @param nativeServiceMessage NativeServiceMessage POJO
     */
    public void parseNativeServiceMessage(NativeServiceMessage nativeServiceMessage) {
        // Everything runs inside one try block. A missing name or objective, a payload Gson cannot
        // map, or a null value reaching a string switch in the handlers is logged, has its stack
        // trace printed and records Alexa as unavailable with reason JSON_CONVERSION. The
        // exception never reaches the caller.
        try {
            String name = nativeServiceMessage.getName();
            String id = nativeServiceMessage.getId();

            // When ComponentRouter reports that the id matched a waiting component, the message
            // was a response and is not handled as an event.
            if (ComponentRouter.getInstance().sendResponseToComponent(id, nativeServiceMessage)) {
                return;
            }

            // Only the objective event is examined, and event names other than the three below are
            // dropped without logging.
            if (nativeServiceMessage.getObjective().equals("event")) {
                if (name.equals("StateUpdated")) {
                    JsonObject payload = nativeServiceMessage.getPayload();
                    parseStatusUpdatedEvent(payload);
                } else if (name.equals("MediciWebMessage")) {
                    JsonObject payload = nativeServiceMessage.getPayload();
                    parseMediciEvent(payload, nativeServiceMessage);
                } else if(name.equals("RefreshWebApp")) {
                    ComponentRouter.getInstance().trigger("RefreshWebApp");
                }
            }
        } catch (Exception ex) {
            Log.error(TAG, "Error parsing message");
            ex.printStackTrace();
            MetricsHelper.recordAlexaAvailable(false, MetricsConstants.Reason.JSON_CONVERSION);
        }
    }

    /**
     * The outer payload is read as a StateUpdatedPayload: its state picks the branch, and its
     * nested payload carries the details. For example, an outer state of InternetConnection with a
     * nested connected value of true sets internetState to CONNECTED.
     */
    private void parseStatusUpdatedEvent(JsonObject payload) {
        Gson gson = GsonSingleton.getInstance();
        StateUpdatedPayload parsedObject = gson.fromJson(payload, StateUpdatedPayload.class);
        StateUpdatedPayload statusPayload = parsedObject.getPayload();
        String state = parsedObject.getState();

        // A state that matches no case is ignored.
        switch (state) {
            case "AuthStatus":
                // Only UNRECOVERABLE_ERROR leads to a trigger; other auth states are dropped.
                if (statusPayload.getState().equals("UNRECOVERABLE_ERROR")) {
                    ComponentRouter.getInstance().trigger("AuthStatusChange");
                }

                break;

            case "ConnectionStatus":
                // XAppRunner receives every status before the check runs. CBLStatusUpdate fires
                // only when the status is CONNECTED and the reason is ACL_CLIENT_REQUEST at the
                // same time.
                XAppRunner.getInstance().setState(statusPayload.getStatus());
                if (statusPayload.getStatus().equals("CONNECTED") && statusPayload.getReason().equals("ACL_CLIENT_REQUEST")) {
                    ComponentRouter.getInstance().trigger("CBLStatusUpdate");
                }

                break;
            case "InternetConnection":
                internetState = statusPayload.isConnected() ? "CONNECTED" : "DISCONNECTED";

                break;
            case "Notifications":
                notificationState = statusPayload.getState();

                break;
            case "Alerts":
                // Alerts are mapped again from the whole outer payload as an AlertStateUpdate, not
                // from the nested payload, and then handed to TARManager.
                AlertStateUpdate parsedAlertsObject = gson.fromJson(payload, AlertStateUpdate.class);
                TARManager.getInstance().handlexAppMessage(parsedAlertsObject);

                break;
            case "DialogUXState":
                break;
            case "FocusManager":
                // Focus changes for any channel other than Content are ignored. Returning here
                // ends the method just as break would.
                if (!statusPayload.getChannelName().equals("Content")) {
                    return;
                }

                // Gaining FOREGROUND focus while playback is paused shows the loading animation,
                // stops end-of-speech listening and holds the screen. Moving to BACKGROUND or NONE
                // hides the animation with false and releases the hold. FOREGROUND while playback
                // is not paused changes nothing.
                if (statusPayload.getNewFocus().equals("FOREGROUND") && AlexaMediaBrowserServiceCompat.getCurrentPlaybackState() == PlaybackStateCompat.STATE_PAUSED) {
                    ComponentRouter.getInstance().trigger("ShowLoadingAnimation");
                    ComponentRouter.getInstance().trigger("StopListeningForEndOfSpeech");
                    IdleStateFragment.setHoldScreenActive(true);
                } else if (statusPayload.getNewFocus().equals("BACKGROUND") || statusPayload.getNewFocus().equals("NONE")) {
                    ComponentRouter.getInstance().trigger("HideLoadingAnimation", false);
                    IdleStateFragment.setHoldScreenActive(false);
                }

                break;
        }
    }

    /**
     * The payload member is itself a JSON string, so it is read with getAsString and parsed a
     * second time into MediciWebMessagePayload. A missing payload member or a null type does
     * nothing, and an unknown type is only logged as an error.
     */
    private void parseMediciEvent(JsonObject payload, NativeServiceMessage message) {
        Gson gson = GsonSingleton.getInstance();
        String type;

        if (payload.get("payload") != null) {
            MediciWebMessagePayload parsedObject = gson.fromJson(payload.get("payload").getAsString(), MediciWebMessagePayload.class);
            type = parsedObject.getType();
            Log.debug(TAG, "Type of Medici message: " + type);

            if (type != null) {
                switch (type) {
                    case "requestAuthorization":
                        ComponentRouter.getInstance().trigger("cblAuthorization", parsedObject);

                        break;
                    case "authorizationChange":
                        String mediciAuthorizationChange = parsedObject.getState();
                        // ERROR starts a new auth flow through createAuthMessage, and REFRESHED
                        // reuses the same cblAuthorization trigger as requestAuthorization. Any
                        // other state is only logged.
                        if (mediciAuthorizationChange.equals("ERROR")) {
                            Log.debug(TAG, "Sending re-authorization message");
                            createAuthMessage();
                        } else if (mediciAuthorizationChange.equals("REFRESHED")) {
                            ComponentRouter.getInstance().trigger("cblAuthorization", parsedObject);

                        } else {
                            Log.debug(TAG, "Authorization changed");
                        }

                        break;
                    case "initRequest":
                        ComponentRouter.getInstance().trigger("initRequest");
                        break;

                    case "guiConfiguration":
                        // This trigger carries the whole original message rather than the decoded
                        // payload.
                        ComponentRouter.getInstance().trigger("NativeServiceGuiConfiguration", message);

                        break;

                    case "alexaStateChanged":
                        // The state is stored and passed to XAppRunner before updateStateFragment
                        // runs. For THINKING, updateStateFragment also clears the caption
                        // delimiter and sets the thinking flag.
                        alexaState = parsedObject.getState();
                        XAppRunner.getInstance().setStateIfConnected(alexaState);

                        updateStateFragment(alexaState);

                        break;
                    case "renderCaptions":
                        Log.debug(TAG, "In renderCaptions");
                        displayCaptionWhileAdjustingForSpecialChars(parsedObject.getPayload().getCaptionLines());

                        break;

                    case "renderTemplate":
                        Log.debug(TAG, "In renderTemplate");
                        parseRenderTemplate(parsedObject);
                        break;

                    case "doNotDisturbSettingChanged":
                        Log.debug(TAG, "In doNotDisturbStateChanged");
                        boolean isDoNotDisturbEnabled = false;
                        // Only the value 1 turns Do Not Disturb on; 0 or any other number turns it
                        // off.
                        if (parsedObject.getDoNotDisturbSettingEnabled() == 1) {
                            isDoNotDisturbEnabled = true;
                        }
                        ComponentRouter.getInstance().trigger("UpdateDoNotDisturb", isDoNotDisturbEnabled);

                        break;

                    case "renderPlayerInfo":
                        // Only the text after the last colon is kept as the audio item id, so
                        // a:b:c gives c, and an id with no colon is kept whole.
                        String[] splitAudioItemId = parsedObject.getPayload().getAudioItemId().split(":");
                        AlexaMediaBrowserServiceCompat.setCurrentMSPName(parsedObject.getPayload().getContent().getProvider().getName());
                        HelperDAL.getInstance();
                        HelperDAL.setAudioItemId(splitAudioItemId[splitAudioItemId.length - 1]);

                        // Player states other than PLAYING, STOPPED and PAUSED are ignored.
                        switch(parsedObject.getAudioPlayerState()){
                            case "PLAYING":
                                // Once THINKING has been seen, only the cloud playback
                                // notification is skipped; the rest of the PLAYING handling still
                                // runs.
                                if (!receivedThinkingStateChangedMessage){
                                    AlexaMediaBrowserServiceCompat.notifyMSPPlaybackStateUpdatedFromCloud("PLAYING");
                                }
                                MainActivity.setMusicExpectedFlag(false);
                                SpeakerFocusManager.getInstance().requestTransientAudioFocus();
                                AlexaMediaBrowserServiceCompat.setMetaDataContentTitle(parsedObject.getPayload().getContent().getTitle());
                                AlexaMediaBrowserServiceCompat.setMetaDataContentArtist(parsedObject.getPayload().getContent().getTitleSubtext1());
                                AlexaMediaBrowserServiceCompat.setXAppStateChangeDirectiveReceived(true);
                                ComponentRouter.getInstance().trigger("HideLoadingAnimation", true);
                                //Launch media controller if the current playback state is STATE_PAUSED
                                if(AlexaMediaBrowserServiceCompat.getCurrentPlaybackState() == PlaybackStateCompat.STATE_PAUSED){
                                    ComponentRouter.getInstance().trigger("LaunchMediaControls");
                                }
                                // play() is requested after the paused check above, so that check
                                // sees the state from before this update. UpdateMSPPlaybackState
                                // then reports that playback is running.
                                MainActivity.getClientMediaController().getTransportControls().play();
                                ComponentRouter.getInstance().trigger("UpdateMSPPlaybackState", true);
                                break;
                            case "STOPPED":
                                if (!receivedThinkingStateChangedMessage){
                                    AlexaMediaBrowserServiceCompat.notifyMSPPlaybackStateUpdatedFromCloud("STOPPED");
                                }
                                AlexaMediaBrowserServiceCompat.setStoppedMessageReceived(true);
                                SpeakerFocusManager.notifyLastPlayingAlexaAudioOutputStopped();
                                // Pause is requested, and the directive flag set, only when
                                // playback is not already paused. A STOPPED update for paused
                                // playback therefore leaves the controller alone.
                                if(AlexaMediaBrowserServiceCompat.getCurrentPlaybackState() != PlaybackStateCompat.STATE_PAUSED) {
                                    AlexaMediaBrowserServiceCompat.setXAppStateChangeDirectiveReceived(true);
                                    MainActivity.getClientMediaController().getTransportControls().pause();
                                }
                                break;
                            case "PAUSED":
                                // A PAUSED update only reports the state; it leaves the media
                                // controller and audio focus alone.
                                ComponentRouter.getInstance().trigger("UpdateMSPPlaybackState", false);
                                break;
                        }
                        break;
                    default:
                        Log.error(TAG, "Message type " + type + " is not in switch case");
                        break;
                }
            }
        }
    }

    /**
     * Only the first caption line is used. A null array returns early, while an empty array throws
     * and is caught in parseNativeServiceMessage. The raw caption goes to
     * UpdatingLatestCaptionString, and the shown text gets the delimiter in front unless it starts
     * with one of the listed punctuation characters. For example, after THINKING the caption Hello
     * shows as Hello, a following world shows with a leading space, and a following ", ok" shows
     * unchanged.
     */
    private void displayCaptionWhileAdjustingForSpecialChars(CaptionLines[] captions) {
        if (captions == null) {
            return;
        }
        final String caption = captions[0].getText();

        if (caption != null && !caption.isEmpty()) {
            ComponentRouter.getInstance().trigger("UpdatingLatestCaptionString", caption);
            if (!characterSet.contains(caption.charAt(0))) {
                displayCaption(captionDelimiter + caption);
            } else {
                displayCaption(caption);
            }

            // The reset happens only after a non-empty caption, so an empty or null caption leaves
            // a cleared delimiter in place for the next one.
            captionDelimiter = " ";
        }
    }

    private void updateStateFragment(String state) {
        Log.debug(TAG, "In updateStateFragment with state: " + state);

        // Each known state becomes an InteractionEvent trigger named after it. Any other state,
        // such as the initial DISCONNECTED, triggers nothing.
        switch (state) {
            case "IDLE":
                Log.debug(TAG, "Idle State triggered");
                ComponentRouter.getInstance().trigger("InteractionEvent:Idle");
                break;
            case "LISTENING":
                Log.debug(TAG, "Listening State triggered");
                ComponentRouter.getInstance().trigger("InteractionEvent:Listening");
                break;
            case "THINKING":
                Log.debug(TAG, "Thinking State triggered");
                // Cleared so that the first caption after THINKING is shown without a leading
                // space.
                captionDelimiter = "";
                ComponentRouter.getInstance().trigger("InteractionEvent:Thinking");
                receivedThinkingStateChangedMessage = true;
                break;
            case "SPEAKING":
                Log.debug(TAG, "Speaking State triggered");
                ComponentRouter.getInstance().trigger("InteractionEvent:Speaking");
                break;
            case "CONNECTING":
                Log.debug(TAG, "Connecting State triggered");
                ComponentRouter.getInstance().trigger("InteractionEvent:Connecting");
                break;
            case "EXPECTING":
                Log.debug(TAG, "Expecting State triggered");
                ComponentRouter.getInstance().trigger("InteractionEvent:Expecting");
                break;
            default:
                break;
        }
    }

    /**
     * Every caption passes through this method to reach the display as a CaptionCard trigger.
     */
    private void displayCaption(String captionText) {
        Log.debug(TAG, "In displayCaption");
        ComponentRouter.getInstance().trigger("DisplayContent:CaptionCard", captionText);
    }

    /**
     * The template type comes from the nested payload. A null type does nothing, and only
     * WeatherTemplate and ListTemplate1 produce a card.
     */
    private void parseRenderTemplate(MediciWebMessagePayload parsedObject) {
        String templateRuntimeType = parsedObject.getPayload().getType();

        if (templateRuntimeType != null) {
            switch (templateRuntimeType) {
                case "WeatherTemplate":
                    displayWeatherCard(parsedObject.getPayload());
                    break;
                case "ListTemplate1":
                    displayListCard(parsedObject.getPayload());
                    break;
                default:
                    Log.error(TAG, "Template runtime type " + templateRuntimeType + " is not in switch case");
                    break;
            }
        }
    }

    private void displayWeatherCard(MediciWebMessagePayload renderTemplatePayload) {
        Log.debug(TAG, "In displayWeatherCard");
        Gson gson = GsonSingleton.getInstance();
        // The whole nested payload is turned back into JSON and carried in the card event under
        // the WeatherCard label.
        DisplayCardEvent displayCardEvent = new DisplayCardEvent("WeatherCard", gson.toJson(renderTemplatePayload));

        ComponentRouter.getInstance().trigger("DisplayContent:Card", displayCardEvent);

        // Fires after the card trigger; list cards get no such follow-up.
        ComponentRouter.getInstance().trigger("WeatherCardReceived");
    }

    private void displayListCard(MediciWebMessagePayload renderTemplatePayload) {
        DisplayCardEvent displayCardEvent = new DisplayCardEvent("ListCard", GsonSingleton.getInstance().toJson(renderTemplatePayload));

        ComponentRouter.getInstance().trigger("DisplayContent:Card", displayCardEvent);
    }

    /**
     * Builds a RequestCBLAuthFlow request with a fresh id and the current time, and sends it
     * through ComponentRouter rather than MessageBus.
     */
    private void createAuthMessage() {
        NativeServiceMessage message = new NativeServiceMessage();
        message.setName("RequestCBLAuthFlow");
        message.setTimestamp(System.currentTimeMillis());
        message.setObjective("request");
        message.setId(IdGenerator.getId());
        ComponentRouter.getInstance().sendMessageToNativeService(message);
    }
}
