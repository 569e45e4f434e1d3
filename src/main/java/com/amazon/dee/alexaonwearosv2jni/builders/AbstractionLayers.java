/*
 * Collects one implementation of each platform-service base class for a concrete builder to
 * assemble. Each with* setter stores its argument in its own field and returns the builder typed
 * as E, so calls can be chained in any order. Each getter returns its field as stored. Nothing is
 * required or validated, so a layer that was never set reads as null, and setting one twice keeps
 * only the last value. A subclass supplies build(), declared in BaseBuilder, and reads the layers
 * back through these getters.
 */
package com.amazon.dee.alexaonwearosv2jni.builders;

import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractAlexaState;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractAppLaunch;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractAppMessaging;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractAudioFocus;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractAudioIn;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractContact;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractDeviceCapabilities;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractDeviceGeolocation;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractDeviceInfo;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractEMPAdapterControl;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractHelper;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractSmsMessenger;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractStorage;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractWebAndNativeBridge;

/**
 * E is the concrete builder's own type. A subclass declares itself as E, for example class X
 * extends AbstractionLayers<X>, so that a chain such as withStorage(s).withHelper(h) still has
 * type X and can end in X's build(). If a subclass names some other type as E, the (E) this casts
 * below are wrong.
 */
public abstract class AbstractionLayers<E extends AbstractionLayers<E>> extends BaseBuilder<E> {
    /**
     * Each field starts as null and changes only through its own with* method, so fields never
     * depend on one another.
     */
    private AbstractStorage abstractStorage;
    private AbstractAlexaState abstractAlexaState;
    private AbstractDeviceInfo abstractDeviceInfo;
    private AbstractAudioIn abstractAudioIn;
    private AbstractAudioFocus abstractAudioFocus;
    private AbstractWebAndNativeBridge abstractWebAndNativeBridge;
    private AbstractDeviceCapabilities abstractDeviceCapabilities;
    private AbstractEMPAdapterControl abstractEMPAdapterControl;
    private AbstractHelper abstractHelper;
    private AbstractAppLaunch abstractAppLaunch;
    private AbstractDeviceGeolocation abstractDeviceGeolocation;
    private AbstractAppMessaging abstractAppMessaging;
    private AbstractContact abstractContact;
    private AbstractSmsMessenger abstractSmsMessenger;

    /**
     * Getters hand back the reference exactly as it was stored, so build() can receive null for
     * any layer that was skipped.
     */
    public AbstractDeviceInfo getAbstractDeviceInfo() {
       return abstractDeviceInfo;
    }

    public AbstractAlexaState getAbstractAlexaState() {
       return abstractAlexaState;
    }

    public AbstractWebAndNativeBridge getAbstractWebAndNativeBridge() {
        return abstractWebAndNativeBridge;
    }

    public AbstractStorage getAbstractStorage() {
       return abstractStorage;
    }

    public AbstractAudioIn getAbstractAudioIn() {
        return abstractAudioIn;
    }

    public AbstractAudioFocus getAbstractAudioFocus() {
        return abstractAudioFocus;
    }

    public AbstractDeviceCapabilities getAbstractDeviceCapabilities() {
        return abstractDeviceCapabilities;
    }

    public AbstractEMPAdapterControl getAbstractEMPAdapterControl() { return abstractEMPAdapterControl; }

    public AbstractHelper getAbstractHelper() { return abstractHelper; }

    public AbstractAppLaunch getAbstractAppLaunch() { return abstractAppLaunch;}

    public AbstractDeviceGeolocation getAbstractDeviceGeolocation() {return abstractDeviceGeolocation;}

    public AbstractAppMessaging getAbstractAppMessaging() {return abstractAppMessaging;}

    public AbstractContact getAbstractContact() {return abstractContact;}

    public AbstractSmsMessenger getAbstractSmsMessenger() {
       return abstractSmsMessenger;
    }

    /**
     * T lets a caller pass any subclass without casting, but the field keeps only the base type,
     * so the getter returns AbstractDeviceInfo and not T.
     */
    public <T extends AbstractDeviceInfo> E withDeviceInfo(T abstractDeviceInfo) {
       this.abstractDeviceInfo = abstractDeviceInfo;
       // Because of erasure, the cast to E is unchecked and does nothing at runtime here. A wrong
       // self-type only fails where the caller assigns the result to its concrete type.
       return (E) this;
    }

    /**
     * Passing null is accepted and resets this layer to unset.
     */
    public <T extends AbstractSmsMessenger> E withSmsMessenger(T abstractSmsMessenger) {
       this.abstractSmsMessenger = abstractSmsMessenger;
       return (E) this;
    }

    public <T extends AbstractAlexaState> E withAlexaState(T abstractAlexaState) {
       this.abstractAlexaState = abstractAlexaState;
       return (E) this;
    }

    public <T extends AbstractWebAndNativeBridge> E withWebAndNativeBridge(T abstractWebAndNativeBridge) {
        this.abstractWebAndNativeBridge = abstractWebAndNativeBridge;
        return (E) this;
    }

    public <T extends AbstractStorage> E withStorage(T abstractStorage) {
       this.abstractStorage = abstractStorage;
       return (E) this;
    }

    public <T extends AbstractAudioIn> E withAudioIn(T abstractAudioIn) {
        this.abstractAudioIn = abstractAudioIn;
        return (E) this;
    }

    public <T extends AbstractAudioFocus> E withAudioFocus(T abstractAudioFocus) {
        this.abstractAudioFocus = abstractAudioFocus;
        return (E) this;
    }

    public <T extends AbstractDeviceCapabilities> E withDeviceCapabilities(T abstractDeviceCapabilities) {
        this.abstractDeviceCapabilities = abstractDeviceCapabilities;
        return (E) this;
    }

    public <T extends AbstractEMPAdapterControl> E withEMPAdapterControl(T abstractEMPAdapterControl) {
        this.abstractEMPAdapterControl = abstractEMPAdapterControl;
        return (E) this;
    }

    public <T extends AbstractHelper> E withHelper(T abstractHelper) {
        this.abstractHelper = abstractHelper;
        return (E) this;
    }

    public <T extends AbstractAppLaunch> E withAppLaunch(T abstractAppLaunch) {
        this.abstractAppLaunch = abstractAppLaunch;
        return (E) this;
    }

    public <T extends AbstractDeviceGeolocation> E withDeviceGeolocation(T abstractDeviceGeolocation) {
        this.abstractDeviceGeolocation = abstractDeviceGeolocation;
        return (E) this;
    }

    public <T extends AbstractAppMessaging> E withAppMessaging(T abstractAppMessaging) {
        this.abstractAppMessaging = abstractAppMessaging;
        return (E) this;
    }

    /**
     * Like every setter here, this changes this builder in place and returns the same instance.
     * Two chains that start from one builder therefore share and overwrite the same layers.
     */
    public <T extends AbstractContact> E withContact(T abstractContact) {
        this.abstractContact = abstractContact;
        return (E) this;
    }
}
