/*
 * Hands each message string from the native service to MessageBus on a new thread, so the native
 * caller returns without waiting for routing. Because each message gets its own thread, two
 * messages are not guaranteed to reach the component router in the order they arrived.
 */
package com.amazon.dee.alexaonwearos.dalandroidimplementation;

import com.amazon.dee.alexaonwearos.messages.MessageBus;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractWebAndNativeBridge;

public class WebAndNativeBridgeDAL extends AbstractWebAndNativeBridge {

    @Override
    protected void receiveNativeServiceMessage(String nativeServiceMessage) {
        new Thread(() -> MessageBus.getInstance().sendMessageToComponentRouter(nativeServiceMessage)).start();
    }

    private static WebAndNativeBridgeDAL webAndNativeBridge;

    public static WebAndNativeBridgeDAL getInstance() {
        if (webAndNativeBridge == null) {
            webAndNativeBridge = new WebAndNativeBridgeDAL();
        }
        return webAndNativeBridge;
    }
}
