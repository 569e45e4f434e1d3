/*
 * Carries system queries, typed by SystemMessageType, between processes as Android Messages. It
 * shares its api type with ResponseMessage, so the Message.what tag, 3 here, is what separates a
 * request from a response. The payload is rebuilt as a Request rather than a plain Payload.
 */
package com.amazon.alexa.enablement.common.message;

import android.os.Bundle;
import android.os.Message;

import com.amazon.alexa.enablement.common.api.Version;
import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.amazon.alexa.enablement.common.message.payload.Request;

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

public class RequestMessage extends BaseMessage<SystemMessageType> {

    public RequestMessage(final RequestMessageBuilder<?, ?> b) {
        super(b);
    }

    @Override
    public String toString() {
        // Prints a fixed string with no fields, replacing BaseMessage's generated output.
        return "RequestMessage()";
    }

    /**
     * The self-typed B keeps inherited with* calls returning this builder type.
     */
    public static abstract class RequestMessageBuilder<C extends RequestMessage, B extends RequestMessageBuilder<C, B>> extends BaseMessageBuilder<SystemMessageType, C, B> {

        public abstract C build();

        public abstract B self();

        @Override
        public String toString() {
            return "RequestMessage.RequestMessageBuilder(super=" + super.toString() + ")";
        }
    }

    public static final class RequestMessageBuilderImpl extends RequestMessageBuilder<RequestMessage, RequestMessageBuilderImpl> {
        private RequestMessageBuilderImpl() {}

        public RequestMessage build() {
            return new RequestMessage(this);
        }

        public RequestMessageBuilderImpl self() {
            return this;
        }
    }

    /**
     * Hides BaseMessage.builder so build yields a RequestMessage.
     */
    public static RequestMessageBuilder<?, ?> builder() {
        return new RequestMessageBuilderImpl();
    }

    public static RequestMessage fromMessage(final Message msg) {
        final Bundle bundle = msg.getData();
        // A missing or unknown api name makes valueOf throw, as does parse on a missing or
        // malformed timestamp; absent JSON entries become null fields. Request.class sets the
        // payload's decoded type, and Request must extend Payload for withPayload to accept it.
        return RequestMessage.builder()
                .withApi(SystemMessageType.valueOf(bundle.getString(API_KEY)))
                .withTimestamp(ZonedDateTime.parse(bundle.getString(TIMESTAMP_KEY)))
                .withId(gson().fromJson(bundle.getString(UUID_KEY), UUID.class))
                .withSource(gson().fromJson(bundle.getString(SOURCE_KEY), IRemoteApplication.class))
                .withDestination(gson().fromJson(bundle.getString(DESTINATION_KEY), IRemoteApplication.class))
                .withMessageVersion(gson().fromJson(bundle.getString(VERSION_KEY), Version.class))
                .withPayload(gson().fromJson(bundle.getString(PAYLOAD_KEY), Request.class))
                .build();
    }

    public Message toMessage()
    {
        final Message msg = new Message();
        msg.setData(toBundle());
        // Tag 3; without it a receiver could not tell this from a ResponseMessage, which has the
        // same api type.
        msg.what = RemoteMessageType.REQUEST_MESSAGE.getValue();

        return msg;
    }
}
