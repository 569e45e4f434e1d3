package com.amazon.dee.alexaonwearos.dalandroidimplementation;

import android.content.Context;

import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.utils.DraftSMS;
import com.amazon.dee.alexaonwearos.utils.SmsSendingHelper;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractSmsMessenger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SmsMessengerDAL extends AbstractSmsMessenger {

    private static SmsMessengerDAL instance;

    private static final String TAG = SmsMessengerDAL.class.getSimpleName();
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public static SmsMessengerDAL getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new SmsMessengerDAL();
        return instance;
    }

    @Override
    protected boolean onSendSmsMessageJavaImpl(String to, String message) {
        final String urlPrefix = "https://";
        // Drop everything from the first URL onwards.
        if (message.contains(urlPrefix)) {
            int URLLocation = message.indexOf(urlPrefix);
            message = message.substring(0, URLLocation);
        }

        // Sanitize the message to remove any leading or trailing spaces.
        message = message.trim();

        DraftSMS.setToPhoneNumber(to);
        DraftSMS.setMessageBody(message);

        // The recipient and body must be set before marking ready, because the draft is sent with
        // whatever values it holds at that point.
        if (DraftSMS.markReadyToSend()) {
            try {
                // Blocks the calling thread for up to the timeout; only a FAILED status gives
                // false, and any other status counts as sent.
                return (DraftSMS.getDispatchStatus().get(
                        Constants.STANDARD_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        != DraftSMS.DispatchStatus.FAILED);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                Log.info(TAG, "On SendSmsMessage " + e.toString());
            }
        } else {
            Log.debug(TAG, "No DraftSMS to mark as ready");
        }
        // Reached after a timeout, interruption or execution error, or when no draft could be
        // marked ready; all of these return true.
        return true;
    }

    @Override
    protected boolean canDeviceSendSmsJavaImpl() {
        return SmsSendingHelper.canDeviceSendSms(context);
    }
}
