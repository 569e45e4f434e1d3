/*
 * Loads the app's JNI library after pointing SoLoader's NativeLoader at the system loader. Calls
 * are synchronized, and a repeat call logs a warning instead of throwing.
 */
package com.amazon.dee.alexaonwearos;

import android.util.Log;

import com.facebook.soloader.nativeloader.NativeLoader;
import com.facebook.soloader.nativeloader.SystemDelegate;

public final class NativeLoaderWrapper {

    private static final String TAG = NativeLoaderWrapper.class.getSimpleName();

    private NativeLoaderWrapper() {
    }

    public synchronized static void init() {
        try {
            Log.d(TAG, "Loading alexaonwearosv2jni library");
            // NativeLoader.init throws IllegalStateException if it is already initialized. A
            // repeat call therefore skips loadLibrary and ends in the warning.
            NativeLoader.init(new SystemDelegate());
            System.loadLibrary("alexaonwearosv2jni");
        } catch (IllegalStateException e) {
            Log.w(TAG, "alexaonwearosv2jni has already been loaded");
        }
    }
}
