/*
 * Supplies the device's contact book to the native layer as JSON text, built by ContactsHelper
 * from the context given through setContext.
 */
package com.amazon.dee.alexaonwearos.dalandroidimplementation;

import android.content.Context;

import com.amazon.dee.alexaonwearos.utils.ContactsHelper;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractContact;

/**
 * Extends and Initializes the Abstract Contact Module.
 * All Supported functionalities for the Contact module
 * are handled here.
 */

public class ContactDAL extends AbstractContact {

    private Context context;

    private static ContactDAL instance;

    public ContactDAL() {

    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static ContactDAL getInstance() {
        if(instance != null) {
            return instance;
        }
        instance = new ContactDAL();
        return instance;
    }

    /**
     * The context must be set on the singleton before this runs, because it is passed straight to
     * the helper. The JSON object is rebuilt and turned into a string on each call.
     */
    @Override
    protected String getContactDataFromDevice() {
        return ContactsHelper.getInstance().createContactBookJson(context).toString();
    }
}
