/*
 * Java peer of a native object, created with the instance, whose startMainHandler returns the
 * native run call's int result.
 */
package com.amazon.dee.alexaonwearosv2jni;

import com.facebook.jni.HybridData;

public class FBJNIMain {
    private final HybridData mHybridData = initHybrid();

    public int startMainHandler() {
        return mainApplicationHandlerRun();
    }

    private native HybridData initHybrid();

    public  native int mainApplicationHandlerRun();

}
