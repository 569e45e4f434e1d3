package com.amazon.dee.alexaonwearosv2jni.standin;

import android.util.Log;

import com.amazon.dee.alexaonwearosv2jni.JNIDALBridge;
import com.facebook.jni.HybridData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native voice client (libalexaonwearosv2jni), which is not in the tree. Its C
 * half (stubs/native) hands every native call here. It keeps the DAL objects that the app hands
 * it, runs the main handler until cancelled and records what the app sends it.
 */
public final class NativeCore {

    private static final String TAG = "NativeCore";

    /** The names of the native methods called so far, in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private static volatile JNIDALBridge.Builder layers;

    private NativeCore() {
    }

    public static Object call(Object self, String method, Object[] args) {
        calls.add(method);
        switch (method) {
            case "initHybrid":
                return new HybridData();
            case "initializeBuilder":
                layers = (JNIDALBridge.Builder) args[0];
                return null;
            case "mainApplicationHandlerRun":
                return runMainHandler();
            case "sendDebug":
                return Log.d((String) args[0], (String) args[1]);
            case "sendInfo":
                return Log.i((String) args[0], (String) args[1]);
            case "sendWarn":
                return Log.w((String) args[0], (String) args[1]);
            case "sendError":
                return Log.e((String) args[0], (String) args[1]);
            default:
                return null;
        }
    }

    /** Tells the app that the handler runs, then blocks until its thread is interrupted. */
    private static Integer runMainHandler() {
        layers.getAbstractAlexaState().notifyMainHandlerInitialized();
        try {
            Thread.sleep(Long.MAX_VALUE);
        } catch (InterruptedException e) {
            Log.i(TAG, "main handler cancelled");
        }
        return 0;
    }
}
