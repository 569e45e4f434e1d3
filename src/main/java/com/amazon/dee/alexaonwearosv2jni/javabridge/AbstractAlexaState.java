package com.amazon.dee.alexaonwearosv2jni.javabridge;

import com.facebook.jni.HybridData;

/** Bridge between Java and native code for Alexa state notifications.
 */
public abstract class AbstractAlexaState {

    private static final String TAG = AbstractAlexaState.class.getSimpleName();
    /**
     * Holds the native peer created by initHybrid. fbjni looks it up by this field name, so it
     * must not be renamed.
     */
    private final HybridData mHybridData;

    public AbstractAlexaState() {
        // getClass() passes the concrete subclass, and this runs before any subclass field
        // initializers.
        mHybridData = initHybrid(this.getClass());
    }

    private native HybridData initHybrid(Class cls);

    /**
     * Indicates that the Alexa main handler was initialized.
     */
    public void notifyMainHandlerInitialized() {
        getNotifiedMainHandlerInitialized();
    }

    /**
     * Implemented by subclasses to get notified that the
     * Alexa main handler was initialized.
     */
    protected abstract void getNotifiedMainHandlerInitialized();
}
