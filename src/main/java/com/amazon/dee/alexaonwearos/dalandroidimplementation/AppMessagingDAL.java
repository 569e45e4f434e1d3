/*
 * Handles messages sent from the native side to the app, and clears the cached contacts-upload
 * value when an upsert does not succeed.
 */
package com.amazon.dee.alexaonwearos.dalandroidimplementation;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractAppMessaging;

public class AppMessagingDAL extends AbstractAppMessaging {
    private static AppMessagingDAL instance;
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public static AppMessagingDAL getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new AppMessagingDAL();
        return instance;
    }

    /**
     * Only an upsertresponse message whose result is not success, both compared ignoring case,
     * writes 0 to the Contacts Hash entry. A null result counts as not success, while a null type
     * matches nothing because the constant is the receiver. Every call returns true.
     */
    @Override
    protected boolean onSendAppMessage(String messageType, String messageResult) {
        SharedPreferences prefs = context.getSharedPreferences("ContactsUploadCache", Context.MODE_PRIVATE);
        if("upsertresponse".equalsIgnoreCase(messageType)) {
            if(!"success".equalsIgnoreCase(messageResult)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("Contacts Hash", 0).apply();
            }
        }
        return true;
    }

}
