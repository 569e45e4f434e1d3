/*
 * Key-value store facade. Its write, read, read-all, remove and clear methods go straight to
 * subclass hooks, which own the actual storage. Boolean results come from the hooks, and reads
 * return whatever the hooks yield, including null for a missing key if the subclass chooses that.
 */
package com.amazon.dee.alexaonwearosv2jni.javabridge;

import com.facebook.jni.HybridData;

import java.util.Map;

public abstract class AbstractStorage {

    private static final String TAG = AbstractStorage.class.getSimpleName();

    private final HybridData mHybridData;

    public AbstractStorage(){
        mHybridData = initHybrid(this.getClass());
    }

    private native HybridData initHybrid(Class cls);

    public boolean writeKeyValue(final String key, final String value) {
        return writeKeyValueToDevice(key, value);
    };

    protected abstract boolean writeKeyValueToDevice(String key, String value);

    public String readKeyValue(final String key) {
        return readKeyValueFromDevice(key);
    }

    protected abstract String readKeyValueFromDevice(final String key );

    public Map<String, String> readAllValues() {
        return readAllValuesFromDevice();
    }

    protected abstract Map<String, String> readAllValuesFromDevice();

    /**
     * removeKeyValue and clearData differ only in scope, one key against every key. Neither
     * touches any state in this class.
     */
    public boolean removeKeyValue( final String key ) { return removeKeyValueFromDevice(key); }

    protected abstract boolean removeKeyValueFromDevice(final String key);

    public boolean clearData() { return clearFromDevice(); }

    protected abstract boolean clearFromDevice();
}
