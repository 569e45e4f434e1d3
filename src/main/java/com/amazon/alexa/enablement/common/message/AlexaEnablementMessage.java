/*
 * Carries Alexa enablement events, typed by EnablementMessageType, between processes as Android
 * Message objects. toMessage packs the shared BaseMessage fields into a Bundle and tags what with
 * the enablement code. fromMessage reverses that, feeding each Bundle entry back through the
 * builder, so the sender's id and timestamp are kept rather than regenerated.
 */
package com.amazon.alexa.enablement.common.message;

import android.os.Bundle;
import android.os.Message;

import com.amazon.alexa.enablement.common.api.Version;
import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;

import java.time.ZonedDateTime;
import java.util.UUID;

import static com.amazon.alexa.enablement.common.message.Constants.API_KEY;
import static com.amazon.alexa.enablement.common.message.Constants.DESTINATION_KEY;
import static com.amazon.alexa.enablement.common.message.Constants.PAYLOAD_KEY;
import static com.amazon.alexa.enablement.common.message.Constants.SOURCE_KEY;
import static com.amazon.alexa.enablement.common.message.Constants.TIMESTAMP_KEY;
import static com.amazon.alexa.enablement.common.message.Constants.UUID_KEY;
import static com.amazon.alexa.enablement.common.message.Constants.VERSION_KEY;
import static com.amazon.alexa.enablement.common.util.JsonUtil.gson;

public class AlexaEnablementMessage extends BaseMessage<EnablementMessageType> {


    public AlexaEnablementMessage(AlexaEnablementMessageBuilder<?, ?> b) {
        super(b);
    }


    @Override
    public String toString() {
        // Prints a fixed string with no field values, replacing the Lombok output inherited from
        // BaseMessage.
        return "AlexaEnablementMessage()";
    }

    /**
     * Builder base for this message kind; the self-typed parameter B lets inherited with* calls
     * return the concrete builder so a chain can continue.
     */
    public static abstract class AlexaEnablementMessageBuilder<C extends AlexaEnablementMessage, B extends AlexaEnablementMessageBuilder<C, B>> extends BaseMessageBuilder<EnablementMessageType, C, B> {


        public abstract C build( );

        @Override
        public abstract B self( );

        @Override
        public String toString() {
            return "AlexaEnablementMessage.AlexaEnablementMessageBuilder(super=" + super.toString() + ")";
        }
    }

    public static final class AlexaEnablementMessageBuilderImpl extends AlexaEnablementMessageBuilder<AlexaEnablementMessage, AlexaEnablementMessageBuilderImpl> {

        private AlexaEnablementMessageBuilderImpl() {}

        public AlexaEnablementMessage build() {
            return new AlexaEnablementMessage(this);
        }

        @Override
        public AlexaEnablementMessageBuilderImpl self() {
            return this;
        }
    }

    /**
     * Hides BaseMessage.builder so callers get a builder whose build returns an
     * AlexaEnablementMessage.
     */
    public static AlexaEnablementMessageBuilder<?, ?> builder( ) {
        return new AlexaEnablementMessageBuilderImpl();
    }

    public static AlexaEnablementMessage fromMessage(Message msg) {
        final Bundle bundle = msg.getData();
        // The api text must match an EnablementMessageType constant name exactly, since toBundle
        // writes name(); a missing or unknown name makes valueOf throw, and parse throws on a
        // missing or malformed timestamp. Gson returns null for a missing entry, and withId(null)
        // still marks id as set, so id then stays null instead of being generated.
        return AlexaEnablementMessage.builder()
                .withApi(EnablementMessageType.valueOf(bundle.getString(API_KEY)))
                .withTimestamp(ZonedDateTime.parse(bundle.getString(TIMESTAMP_KEY)))
                .withId(gson().fromJson(bundle.getString(UUID_KEY), UUID.class))
                .withSource(gson().fromJson(bundle.getString(SOURCE_KEY), IRemoteApplication.class))
                .withDestination(gson().fromJson(bundle.getString(DESTINATION_KEY), IRemoteApplication.class))
                .withPayload(gson().fromJson(bundle.getString(PAYLOAD_KEY), Payload.class))
                .withMessageVersion(gson().fromJson(bundle.getString(VERSION_KEY), Version.class))
                .build();
    }

    public Message toMessage() {
        Message msg = new Message();
        msg.setData(toBundle());
        // Tag 1 tells the receiver to decode with this class's fromMessage.
        msg.what = RemoteMessageType.ALEXA_ENABLEMENT_MESSAGE.getValue();
        return msg;
    }
}
