/*
 * Loads the testjni native library when the class is initialized and exposes one native string
 * call.
 */
package com.amazon.dee.alexaonwearosv2jni;

public class JNIMain {

    static {
        System.loadLibrary("testjni");
    }

    public native String stringFromJNI();
}
