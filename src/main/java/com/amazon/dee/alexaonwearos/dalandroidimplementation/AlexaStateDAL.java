package com.amazon.dee.alexaonwearos.dalandroidimplementation;

import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractAlexaState;

/**
 * Even though it is Android DAL, it is one with different meaning.
 * In here, DAL is about abstracting different Alexa service states
 * that are event driven, based on different DalApis triggered from Native.
 */
public class AlexaStateDAL extends AbstractAlexaState {

    private static final String TAG = AlexaStateDAL.class.getSimpleName();
    private static AlexaStateDAL instance;

    /**
     * takes care of handling the singleton instance.
     *
     * @return the instance of AlexaStateDAL
     */
    public static AlexaStateDAL getInstance() {
        if(instance == null) {
            instance = new AlexaStateDAL();
        }
        return instance;
    }

    /**
     * Called back from native once its main handler is initialized. The signal is forwarded as the
     * NativeServiceInitialized event so that components listening on the router can start.
     */
    @Override
    protected void getNotifiedMainHandlerInitialized() {
        ComponentRouter.getInstance().trigger("NativeServiceInitialized");
    }
}
