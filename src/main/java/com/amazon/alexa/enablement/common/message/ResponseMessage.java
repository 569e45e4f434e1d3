/*
 * Carries replies to system queries, typed by SystemMessageType, between processes as Android
 * Messages. toMessage tags what with 4 to keep it apart from a RequestMessage of the same api
 * type. fromMessage decodes the payload as a Response, the counterpart of a request's Request
 * payload.
 */
package com.amazon.alexa.enablement.common.message;

import android.os.Bundle;
import android.os.Message;

import com.amazon.alexa.enablement.common.api.Version;
import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.amazon.alexa.enablement.common.message.payload.Response;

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

public class ResponseMessage extends BaseMessage<SystemMessageType>
{
    public ResponseMessage(final ResponseMessageBuilder<?, ?> b) {
        super(b);
    }

    @Override
    public String toString() {
        // Fixed text with no field values, overriding the Lombok toString from BaseMessage.
        return "ResponseMessage()";
    }

    /**
     * Self-typed builder, so inherited setters return this builder type in a chain.
     */
    public static abstract class ResponseMessageBuilder<C extends ResponseMessage, B extends ResponseMessageBuilder<C, B>> extends BaseMessageBuilder<SystemMessageType, C, B> {

        public abstract C build();

        public abstract B self();

        @Override
        public String toString() {
            return "ResponseMessage.ResponseMessageBuilder(super=" + super.toString() + ")";
        }
    }

    public static final class ResponseMessageBuilderImpl extends ResponseMessageBuilder<ResponseMessage, ResponseMessageBuilderImpl> {
        private ResponseMessageBuilderImpl() {}

        public ResponseMessage build() {
            return new ResponseMessage(this);
        }

        public ResponseMessageBuilderImpl self() {
            return this;
        }
    }

    /**
     * Hides BaseMessage.builder; build on the returned builder produces a ResponseMessage.
     */
    public static ResponseMessageBuilder<?, ?> builder() {
        return new ResponseMessageBuilderImpl();
    }

    public static ResponseMessage fromMessage(final Message msg) {
        final Bundle bundle = msg.getData();
        // Only the Response.class argument differs from RequestMessage.fromMessage. The api text
        // must be a SystemMessageType constant name, or valueOf throws. parse throws on a missing
        // or malformed timestamp, and missing JSON entries come back as null.
        return ResponseMessage.builder()
                .withApi(SystemMessageType.valueOf(bundle.getString(API_KEY)))
                .withTimestamp(ZonedDateTime.parse(bundle.getString(TIMESTAMP_KEY)))
                .withId(gson().fromJson(bundle.getString(UUID_KEY), UUID.class))
                .withSource(gson().fromJson(bundle.getString(SOURCE_KEY), IRemoteApplication.class))
                .withDestination(gson().fromJson(bundle.getString(DESTINATION_KEY), IRemoteApplication.class))
                .withMessageVersion(gson().fromJson(bundle.getString(VERSION_KEY), Version.class))
                .withPayload(gson().fromJson(bundle.getString(PAYLOAD_KEY), Response.class))
                .build();
    }

    public Message toMessage()
    {
        final Message msg = new Message();
        msg.setData(toBundle());
        // Tag 4 is what the receiver checks to choose this decoder over the request one.
        msg.what = RemoteMessageType.RESPONSE_MESSAGE.getValue();

        return msg;
    }
}
