/*
 * Carries string messages across one Java-native boundary. The public send path ends in a private
 * native method, and the public receive path ends in an abstract subclass hook. Neither path
 * returns a result or checks the message. The native peer is created in the constructor, so it
 * exists before either path can be called.
 */
package com.amazon.dee.alexaonwearosv2jni.javabridge;

import com.facebook.jni.HybridData;

public abstract class AbstractWebAndNativeBridge {
    private static final String TAG = AbstractWebAndNativeBridge.class.getSimpleName();

    private final HybridData mHybridData;

    public AbstractWebAndNativeBridge(){
        mHybridData = initHybrid(this.getClass());
    }

    private native HybridData initHybrid(Class cls);

    public void messageNativeService(String message){ //Sending a message to Native
        sendMessageNativeService(message);
    }

    private native void sendMessageNativeService(String message);

    public void receiveMessageNativeService(String message){ //Delivering a message from Native
        receiveNativeServiceMessage(message);
    }

    protected abstract void receiveNativeServiceMessage(String message);
}
