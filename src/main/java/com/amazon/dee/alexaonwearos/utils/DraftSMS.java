package com.amazon.dee.alexaonwearos.utils;

import com.amazon.dee.alexaonwearos.pojos.BasicSMS;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * This is a singleton class used to persist an SMS request built with basic information
 * up to the time of sending
 */
public final class DraftSMS {
    /**
     * All draft state is static, so at most one draft exists at a time for the whole process.
     */
    private static BasicSMS currentDraft = null;
    /**
     * Before any draft exists both futures are already complete. Waiters then return at once with
     * CANCELLED and null.
     */
    private static CompletableFuture<DispatchStatus> dispatchStatus =
            CompletableFuture.completedFuture(DispatchStatus.CANCELLED);
    private static CompletableFuture<BasicSMS> readyToSendSMS =
            CompletableFuture.completedFuture(null);

    /**
     * Dispatch status summary enum, declaring the state of SMS dispatch request
     */
    public enum DispatchStatus {
        SUCCESS,
        CANCELLED,
        FAILED,
    }

    private DraftSMS(){}

    /**
     * Initializes a new {@code BasicSMS} object and sets it as the current SMS to be sent on dispatch.
     * Also sets up future objects to synchronize processing
     */
    public static synchronized void createNewDraft(){
        // Fresh incomplete futures make waiters block until dispatch, cancel or markReadyToSend
        // completes them. Callers still holding an earlier future keep that one.
        dispatchStatus = new CompletableFuture<>();
        readyToSendSMS = new CompletableFuture<>();
        currentDraft = new BasicSMS();
    }

    /**
     * Dispatches the current SMS to be sent
     *
     * @param status The {@code DispatchStatus} status of the current task
     * @return The {@code BasicSMS} object that is marked as ready to send
     */
    public static synchronized BasicSMS dispatch(DispatchStatus status){
        BasicSMS lastSMS = currentDraft;
        // A status can be set only once per draft. A second dispatch, or a dispatch after cancel,
        // returns null.
        if  (dispatchStatus.isDone()) {
            return null;
        }
        // Completed for its waiters, then replaced with a completed future so later
        // getReadyToSendSMS callers do not block on a draft that is gone.
        readyToSendSMS.complete(null);
        readyToSendSMS = CompletableFuture.completedFuture(null);
        currentDraft = null;
        dispatchStatus.complete(status);
        return lastSMS;
    }

    /**
     * Cancels the current draft and unblocks any synchronized tasks
     */
    public static synchronized void cancel(){
        if ((dispatchStatus.isDone())){
            return;
        }
        dispatchStatus.complete(DispatchStatus.CANCELLED);
        readyToSendSMS.complete(null);
        readyToSendSMS = CompletableFuture.completedFuture(null);
        currentDraft = null;
    }

    /**
     * Gets the current dispatch status
     *
     * @return The {@code CompletableFuture} for dispatch status
     */
    public static Future<DispatchStatus> getDispatchStatus(){
        // Not synchronized; returns whichever future is current at the moment of the call.
        return dispatchStatus;
    }

    /**
     * Marks the current draft as ready to send
     *
     * @return whether the function call was successful
     */
    public static synchronized boolean markReadyToSend(){
        // marking it ready to send should only work when currentDraft is not null
        if (currentDraft == null || readyToSendSMS.isDone()){
            return false;
        }
        //cannot mark a draft that is blank as ready to send.
        if (!currentDraft.getMessageBody().isEmpty() && !currentDraft.getRecipientIdentificationId().isEmpty()){
            readyToSendSMS.complete(currentDraft);
        }
        return true;
    }

    /**
     * Gets the current ready to send draft
     *
     * @return The {@code CompletableFuture} for ready to send SMS
     */
    public static Future<BasicSMS> getReadyToSendSMS(){
        return readyToSendSMS;
    }

    /**
     * Sets the name of the person that the SMS is being sent to
     *
     * @param name the name assigned to the recipient of the SMS
     */
    public static synchronized void setToName(String name){
        if (currentDraft == null){
            return;
        }
        currentDraft.setRecipientName(name);
    }

    /**
     * Sets the phone number of the person that the SMS is being sent to
     *
     * @param identificationId The phone number assigned to the recipient of the SMS
     */
    public static synchronized void setToPhoneNumber(String identificationId){
        // The field is read once into a local, so a concurrent cancel that nulls currentDraft
        // cannot slip in between the check and the call.
        BasicSMS draft = currentDraft;
        if (draft == null){
            return;
        }
        draft.setRecipientIdentificationId(identificationId);
    }

    /**
     * Sets the body of the SMS that we are sending
     *
     * @param messageBody The body of the SMS
     */
    public static synchronized void setMessageBody(String messageBody){
        BasicSMS draft = currentDraft;
        if (draft == null){
            return;
        }
        draft.setMessageBody(messageBody);
    }

}
