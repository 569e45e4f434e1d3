/*
 * Forwards log calls to native code: each of the four public level methods passes its tag and
 * message unchanged to a matching native send method on a peer created with the object.
 */
package com.amazon.dee.alexaonwearosv2jni;

import com.facebook.jni.HybridData;

public class JNILogger {
    private final HybridData mHybridData = initHybrid();

    public void debug(String tag, String msg) { sendDebug(tag, msg); }
    public void info(String tag, String msg) { sendInfo(tag, msg); }
    public void warn(String tag, String msg) { sendWarn(tag, msg); }
    public void error(String tag, String msg) { sendError(tag, msg); }

    private native HybridData initHybrid();

    private native void sendDebug(String tag, String msg);
    private native void sendInfo(String tag, String msg);
    private native void sendWarn(String tag, String msg);
    private native void sendError(String tag, String msg);
}
