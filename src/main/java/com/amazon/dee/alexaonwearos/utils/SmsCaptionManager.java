/*
 * Recognizes, by substring matching against fixed per-locale phrases, captions that start an SMS
 * send or ask for the message body, and runs the send on a background thread. A send caption
 * creates a new draft and shows a loading animation. The worker then waits for the draft to become
 * ready, passes its recipient and body to SmsSendingHelper, reports the attempt back to the draft
 * and reads the draft's final dispatch status. That outcome picks a metrics reason and a UI event
 * routed through ComponentRouter. State is shared through the singleton instance and the static
 * DraftSMS calls.
 */
package com.amazon.dee.alexaonwearos.utils;

import com.amazon.dee.alexaonwearos.constants.MetricsConstants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.pojos.BasicSMS;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * SmsCaptionManager recognizes the captions of the SMS flow and drives the
 * asynchronous flow required to send an SMS through the mobile device paired
 * with the wearable.
 * It is a single instance class; access it using the getInstance method.
 */
public final class SmsCaptionManager {
    private static final String TAG = SmsCaptionManager.class.getSimpleName();

    //--------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------
    public static final int TIMEOUT_FOR_SENDING_SMS_IN_SECONDS = 5;
    /**
     * Limits how long the worker in handleSendSMSCaption waits for a ready draft; past this the
     * get throws TimeoutException and the catch records TIME_OUT.
     */
    public static final int TIMEOUT_FOR_READY_TO_SEND_WAIT_IN_SECONDS = 5;
    public static final int WAITING_TIME_BEFORE_DISPATCH_IN_SECONDS = 3;
    //--------------------------------------------------------------------------
    // Static and Instance Variables
    //--------------------------------------------------------------------------
    private static SmsCaptionManager smsCaptionManager = null;

    /**
     * @return the smsCaptionManager instance.
     */
    public static SmsCaptionManager getInstance() {
        // Created on the first call; later calls return the same instance.
        if (smsCaptionManager == null) {
            smsCaptionManager = new SmsCaptionManager();
        }

        return smsCaptionManager;
    }

    /**
     * Cancel sending the message.
     */
    public void cancelSendingSMS() {
        // Cancelling acts on the shared draft, so a send in progress can read CANCELLED back as
        // its dispatch status.
        DraftSMS.cancel();
    }

    /**
     * Handling the What's the messages caption
     */
    public void handleWhatsTheMessageCaption() {

        DraftSMS.createNewDraft();
    }

    /**
     * Handles the user input SendSMS caption and sends the sms message.
     */
    public void handleSendSMSCaption() {
        // The draft is created on the calling thread before the worker starts, so the worker's
        // getReadyToSendSMS wait applies to this new draft.
        DraftSMS.createNewDraft();
        ComponentRouter.getInstance().trigger("ShowLoadingAnimation");

        // A separate thread is used because the waits below block for up to
        // TIMEOUT_FOR_READY_TO_SEND_WAIT_IN_SECONDS.
        new Thread(() -> {
            // Start time for the latency metric recorded after the send attempt or in the catch.
            Instant init = Instant.now();
            try {
                BasicSMS basicSMS = DraftSMS.getReadyToSendSMS()
                        .get(TIMEOUT_FOR_READY_TO_SEND_WAIT_IN_SECONDS, TimeUnit.SECONDS);

                // A null ready draft counts as a user cancel: the CANCEL metric and a response
                // card with null content, and no latency is recorded on this path.
                if (basicSMS == null) {
                    Log.debug(TAG, "No message in ready state");
                    MetricsHelper.recordSendingSMS(false,
                            MetricsConstants.Reason.CANCEL);
                    ComponentRouter.getInstance().trigger("DisplayContent:sendSMSResponseCard", null);
                    return;
                } else {
                    // Both SUCCESS and UNSUPPORTED dispatch the draft as SUCCESS; only FAILED
                    // dispatches as FAILED.
                    SmsSendingHelper.SmsSendingResponse smsSendingResponse =
                            SmsSendingHelper.getInstance().sendSmsMessage(
                                    basicSMS.getRecipientIdentificationId(),
                                    basicSMS.getMessageBody());

                    // Tell the draft to dispatch with the status of the send attempt.
                    DraftSMS.dispatch(
                            smsSendingResponse != SmsSendingHelper.SmsSendingResponse.FAILED
                                    ? DraftSMS.DispatchStatus.SUCCESS : DraftSMS.DispatchStatus.FAILED);

                    // Read back the dispatch status, which may also be CANCELLED.
                    DraftSMS.DispatchStatus dispatchStatus =
                            DraftSMS.getDispatchStatus().get(0, TimeUnit.SECONDS);

                    // The zero timeout means the status must already be complete after dispatch;
                    // if not, TimeoutException goes to the catch and the failure card is shown.
                    ComponentRouter.getInstance().trigger("HideLoadingAnimation", true);
                    // UNSUPPORTED is checked first because its dispatch status reads back as
                    // SUCCESS; for example, a null number returns UNSUPPORTED, and without this
                    // check it would be recorded as a successful send.
                    if (smsSendingResponse == SmsSendingHelper.SmsSendingResponse.UNSUPPORTED) {
                        MetricsHelper.recordSendingSMS(false,
                                MetricsConstants.Reason.UNSUPPORTED);
                        ComponentRouter.getInstance().trigger("DisplayContent:smsFailedToSendCard", true);
                    } else if (dispatchStatus == DraftSMS.DispatchStatus.SUCCESS) {
                        MetricsHelper.recordSendingSMS(true,
                                MetricsConstants.Reason.SUCCESS);
                        ComponentRouter.getInstance().trigger("InteractionEvent:Idle");
                    } else if (dispatchStatus == DraftSMS.DispatchStatus.CANCELLED) {
                        MetricsHelper.recordSendingSMS(false,
                                MetricsConstants.Reason.CANCEL);
                        ComponentRouter.getInstance().trigger("DisplayContent:sendSMSResponseCard", null);
                    } else {
                        // Reached when the dispatch status is FAILED or anything other than
                        // SUCCESS or CANCELLED.
                        MetricsHelper.recordSendingSMS(false,
                                MetricsConstants.Reason.INTENT_PROCESSING_FAILED);
                        ComponentRouter.getInstance().trigger("DisplayContent:smsFailedToSendCard", true);
                    }

                    MetricsHelper.recordSendingSMSLatency(Duration.between(init, Instant.now()).toMillis());
                }
            } catch (InterruptedException | TimeoutException | ExecutionException e) {
                // All three exception types end with the failed-to-send card, whichever stage
                // threw.
                recordMetricsInCaseOfException(e);
                MetricsHelper.recordSendingSMSLatency(Duration.between(init, Instant.now()).toMillis());
                ComponentRouter.getInstance()
                        .trigger("DisplayContent:smsFailedToSendCard", true);
            }
        }).start();
    }



    /**
     * Check if the captions that will trigger SMS sending process.
     * @return true if triggers the SMS process, false other wise.
     */
    public boolean isSendSMSCaption(String utterance) {
        // The utterance must be non-null, since isEmpty is called on it directly.
        if (utterance.isEmpty()) {
            return false;
        } else {
            // Lowercasing with Locale.ROOT keeps the result the same whatever the device locale;
            // the stored phrases are lowercase, so "Sending SMS to Sam" matches EN_TO.
            utterance = utterance.toLowerCase(Locale.ROOT);
        }

        String finalUtterance = utterance;
        // Matches when any phrase appears anywhere in the utterance, not only at its start.
        return Arrays.stream(SendingSmsCaption.values())
                .anyMatch((useCase) -> finalUtterance.contains(useCase.value));
    }


    /**
     * Check if the captions that will trigger What's the message response.
     * @return true if What's the message caption, false other wise.
     */
    public boolean isWhatsTheMessageCaption(String utterance) {
        if (utterance.isEmpty()) {
            return false;
        } else {
            utterance = utterance.toLowerCase(Locale.ROOT);
        }

        String finalUtterance = utterance;
        return Arrays.stream(WhatsTheMessageCaption.values())
                .anyMatch((useCase) -> finalUtterance.contains(useCase.value));
    }

    /**
     * Records metrics to be emitted in case of an exception
     * @param e given exception
     */
    private void recordMetricsInCaseOfException(Exception e) {
        // Maps the exception type to the metric reason; ExecutionException falls through to
        // UNEXPECTED_EXCEPTION.
        if (e instanceof InterruptedException) {
            MetricsHelper.recordSendingSMS(false,
                    MetricsConstants.Reason.THREAD_INTERRUPTED);
        } else if (e instanceof TimeoutException) {
            MetricsHelper.recordSendingSMS(false,
                    MetricsConstants.Reason.TIME_OUT);
        } else {
            MetricsHelper.recordSendingSMS(false,
                    MetricsConstants.Reason.UNEXPECTED_EXCEPTION);
        }
    }

    /**
     * Several locales share the same phrase, which anyMatch tolerates. The English phrase uses a
     * typographic apostrophe, so a caption written with a plain ASCII apostrophe does not match
     * it.
     */
    public enum WhatsTheMessageCaption {
        EN_US("what’s the message"),
        EN_IN("what’s the message"),
        EN_AU("what’s the message"),
        EN_GB("what’s the message"),
        EN_CA("what’s the message"),
        ES_ES("qué quieres decirle a"),
        ES_US("qué quieres decirle a"),
        ES_MX("qué quieres decirle a"),
        ES_SHORT("cuál es el mensaje"),
        PT_BR("qual é a mensagem"),
        IT_IT("qual è il messaggio"),
        FR_FR("quel est le message"),
        FR_CA("quel est le message"),
        DE_DE("wie lautet die nachricht"),
        JA_JP("メッセージの内容は何ですか"),
        HI_IN("क्या मैसेज है");

        /**
         * Lowercase phrase searched for inside the lowercased utterance.
         */
        public final String value;

        WhatsTheMessageCaption(String text) {
            this.value = text;
        }
    }

    // Send SMS captions
    public enum SendingSmsCaption {
        EN_FROM("sending sms from"),
        EN_TO("sending sms to"),
        ES_ES("envío el sms"),
        ES_US("enviando mensaje sms"),
        ES_MX("enviando mensaje sms"),
        ES_US_SHORT("enviando el mensaje sms"),
        ES_ES_SHORT("envío el mensaje sms"),
        PT_BR("enviando sms"),
        IT_IT("invio un sms"),
        FR_FR("envoi du sms"),
        FR_CA("envoi du texto"),
        DE_DE("sms wird von"),
        JA_JP("の携帯電話番号からテキストメッセージを送信しています"),
        JA_JP_SHORT("の携帯電話番号で"),
        /**
         * The Latin "sms" is stored in lowercase, so it still matches a caption that writes "SMS"
         * in capitals once the caption is lowercased.
         */
        HI_IN("sms भेज रही हूं"),
        HI_IN_ALTERNATE("sms भेजा जा रहा");

        public final String value;

        SendingSmsCaption(String text) { this.value = text; }
    }
}
