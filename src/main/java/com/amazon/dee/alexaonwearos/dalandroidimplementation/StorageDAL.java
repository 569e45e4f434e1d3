/*
 * Stores, reads, removes and clears key-value string pairs for the native layer by passing each
 * call straight to the shared EncryptedStorage instance. The single StorageDAL instance is created
 * on first use. Every result, including a boolean write or remove status and a missing read value,
 * comes back from EncryptedStorage unchanged.
 */
package com.amazon.dee.alexaonwearos.dalandroidimplementation;

import com.amazon.dee.alexaonwearos.utils.EncryptedStorage;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractStorage;

import java.util.Map;

public class StorageDAL extends AbstractStorage {

    private static StorageDAL instance;

    public static StorageDAL getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new StorageDAL();
        return instance;
    }

    @Override
    protected boolean writeKeyValueToDevice(String key, String value) {
        return EncryptedStorage.getInstance().write(key, value);
    }

    @Override
    protected String readKeyValueFromDevice(String key) {
        return EncryptedStorage.getInstance().read(key);
    }

    @Override
    protected Map<String, String> readAllValuesFromDevice() {
        return EncryptedStorage.getInstance().readAll();
    }

    @Override
    protected boolean removeKeyValueFromDevice(String key) {
        return EncryptedStorage.getInstance().remove(key);
    }

    @Override
    protected boolean clearFromDevice() {
        return EncryptedStorage.getInstance().clear();
    }
}
