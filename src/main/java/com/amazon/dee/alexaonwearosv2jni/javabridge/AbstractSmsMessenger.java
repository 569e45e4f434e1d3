/*
 * sendSmsMessage-style adapter: onSendSmsMessageJava passes recipient and message to a subclass
 * hook and returns its result. canDeviceSendSmsJava returns the hook's capability answer. Neither
 * string is validated, so empty or null values reach the hook.
 */
package com.amazon.dee.alexaonwearosv2jni.javabridge;

import com.facebook.jni.HybridData;

public abstract class AbstractSmsMessenger {

    private static final String TAG = AbstractSmsMessenger.class.getSimpleName();

    private final HybridData mHybridData;

    public AbstractSmsMessenger() {
        mHybridData = initHybrid(this.getClass());
    }

    private native HybridData initHybrid(Class cls);

    public boolean onSendSmsMessageJava(final String recipient, final String message) {
        return onSendSmsMessageJavaImpl(recipient, message);
    }

    protected abstract boolean onSendSmsMessageJavaImpl(final String recipient, final String message);

    public boolean canDeviceSendSmsJava() { return canDeviceSendSmsJavaImpl(); }

    protected abstract boolean canDeviceSendSmsJavaImpl();
}
