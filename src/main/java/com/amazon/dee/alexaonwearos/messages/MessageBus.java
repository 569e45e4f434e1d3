/*
 * Moves NativeServiceMessages in both directions between the app's components and the native
 * service. Incoming JSON strings are decoded with the shared Gson instance, inspected by the
 * MessageParser singleton and then passed to the router taken from EnablementComponentRegistry.
 * Outgoing messages are encoded to JSON and handed to WebAndNativeBridgeDAL. A JSON encoding
 * failure is logged and recorded as a metric instead of being thrown.
 */
package com.amazon.dee.alexaonwearos.messages;

import com.amazon.dee.alexaonwearos.constants.MetricsConstants;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.WebAndNativeBridgeDAL;
import com.amazon.dee.alexaonwearos.enablement.EnablementComponentRegistry;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.pojos.NativeServiceMessage;
import com.amazon.dee.alexaonwearos.utils.GsonSingleton;
import com.amazon.dee.alexaonwearos.utils.MetricsHelper;

public class MessageBus {
    private static final String TAG = MessageBus.class.getSimpleName();
    private static MessageBus instance = null;
    private final NativeServiceMessageRouter messageRouter;

    public static MessageBus getInstance() {
        if (instance == null) {
            instance = new MessageBus();
        }
        return instance;
    }

    public MessageBus() {
        // The field is final, so each MessageBus keeps the router it finds here at construction.
        messageRouter = EnablementComponentRegistry.getNativeServiceMessageRouter();
    }

    public void sendMessageToComponentRouter(String message) {
        NativeServiceMessage nativeServiceMessage = GsonSingleton.getInstance().fromJson(message, NativeServiceMessage.class);

        // MessageParser catches its own errors, so the message still reaches the router even when
        // parsing it failed. Malformed JSON instead throws from fromJson, and the message then
        // reaches neither the parser nor the router.
        MessageParser.getInstance().parseNativeServiceMessage(nativeServiceMessage);
        messageRouter.send(nativeServiceMessage);
    }

    public void sendMessageToNativeService(NativeServiceMessage nativeServiceMessage) {
        String jsonMessage = createJsonMessage(nativeServiceMessage);
        if (jsonMessage != null) {
            WebAndNativeBridgeDAL.getInstance().messageNativeService(jsonMessage);
        } else {
            Log.error(TAG, "Cannot send null message to NativeService");
        }
    }

    /**
     * Returns null when Gson throws for any reason, after logging the error and recording Alexa as
     * unavailable with the JSON_CONVERSION reason. sendMessageToNativeService treats that null as
     * the signal not to send.
     */
    private String createJsonMessage(NativeServiceMessage nativeServiceMessage) {
        String json;

        try {
            json = GsonSingleton.getInstance().toJson(nativeServiceMessage);
        } catch (Exception e) {
            Log.error(TAG, "Gson cannot convert nativeServiceMessage into JSON string error: " + e);
            e.printStackTrace();
            MetricsHelper.recordAlexaAvailable(false, MetricsConstants.Reason.JSON_CONVERSION);
            json = null;
        }
        return json;
    }
}
