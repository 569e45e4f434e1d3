/*
 * Builds a native bridge from a set of abstraction-layer components. The Builder collects them
 * through AbstractionLayers, and build() checks that each of eleven components is non-null,
 * throwing a RuntimeException for the first one that is missing. It then constructs JNIDALBridge,
 * which creates its native peer and hands the builder to native code.
 */
package com.amazon.dee.alexaonwearosv2jni;

import com.amazon.dee.alexaonwearosv2jni.builders.AbstractionLayers;
import com.facebook.jni.HybridData;

public class JNIDALBridge {
    private static final String TAG = JNIDALBridge.class.getSimpleName();

    /**
     * Field initializers run before the constructor body, so the native peer exists before
     * initializeBuilder is called.
     */
    private final HybridData mHybridData = initHybrid();

    public JNIDALBridge(Builder builder) {
        initializeBuilder(builder);
    }

    private native HybridData initHybrid();
    private native void initializeBuilder(Builder builder);

    public static class Builder extends AbstractionLayers<Builder>  {
        /**
         * The constructor is private, so this factory is the only way to get a Builder from
         * outside the class.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        private Builder() {
            super();
        }

        @Override
        public JNIDALBridge build() throws RuntimeException {
            // Validation comes first, so build() passes native code only a builder whose checked
            // components are all set.
            validate();
            return new JNIDALBridge(this);
        }

        /**
         * Checks run in a fixed order, and the exception message names the first null component
         * found.
         */
        private void validate() {
            if (getAbstractDeviceInfo() == null) {
                throw new RuntimeException("Abstract DeviceInfo is not initialized");
            }
            if (getAbstractAlexaState() == null) {
                throw new RuntimeException("Need to specify AlexaState component");
            }
            if (getAbstractWebAndNativeBridge() == null) {
                throw new RuntimeException("Need to specify WebAndNativeBridge component");
            }
            if (getAbstractStorage() == null) {
                throw new RuntimeException("Need to specify Storage component");
            }
            if (getAbstractAudioIn() == null) {
                throw new RuntimeException("Abstract AudioIn is not initialized");
            }
            if (getAbstractAudioFocus() == null) {
                throw new RuntimeException("Abstract AudioFocus is not initialized");
            }
            if (getAbstractDeviceCapabilities() == null) {
                throw new RuntimeException("Abstract DeviceCapabilities is not initialized");
            }
            if (getAbstractEMPAdapterControl() == null) {
                throw new RuntimeException("Need to specify EMPAdapterControl component");
            }
            if (getAbstractHelper() == null) {
                throw new RuntimeException("Need to specify Helper component");
            }
            if (getAbstractDeviceGeolocation() == null) {
                throw new RuntimeException("Need to specify DeviceGeolocation component");
            }
            if (getAbstractSmsMessenger() == null) {
                throw new RuntimeException("Abstract SmsMessenger is not initialized");
            }
        }
    }
}
