/*
 * Forwards launch and restart requests unchanged to subclass hooks and returns their boolean
 * results. The constructor first calls native initHybrid with the concrete subclass's Class and
 * keeps the returned HybridData for as long as this object lives.
 */
package com.amazon.dee.alexaonwearosv2jni.javabridge;

import com.facebook.jni.HybridData;

public abstract class AbstractAppLaunch {

    private static final String TAG = AbstractAppLaunch.class.getSimpleName();

    private final HybridData mHybridData;

    public AbstractAppLaunch(){
        mHybridData = initHybrid(this.getClass());
    }

    private native HybridData initHybrid(Class cls);

    public boolean launchTarget(String target, String payload) {
        return onLaunchTarget(target, payload);
    }

    public boolean restartApp() {
        return onRestartApp();
    }

    protected abstract boolean onLaunchTarget(String target, String payload);

    protected abstract boolean onRestartApp();
}
