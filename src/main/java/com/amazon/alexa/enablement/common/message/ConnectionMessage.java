/*
 * Carries the SYN, ACK and DISCONNECT handshake messages between processes. Beyond the shared
 * fields, it keeps the sender's uid and a reply Messenger. These two travel in the Message's own
 * sendingUid and replyTo fields rather than in the Bundle. toMessage sets both, and fromMessage
 * copies them back before decoding the Bundle keys.
 */
package com.amazon.alexa.enablement.common.message;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.amazon.alexa.enablement.common.api.Version;
import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;

import java.time.ZonedDateTime;
import java.util.UUID;

import lombok.Getter;
import lombok.ToString;

import static com.amazon.alexa.enablement.common.message.Constants.API_KEY;
import static com.amazon.alexa.enablement.common.message.Constants.DESTINATION_KEY;
import static com.amazon.alexa.enablement.common.message.Constants.PAYLOAD_KEY;
import static com.amazon.alexa.enablement.common.message.Constants.SOURCE_KEY;
import static com.amazon.alexa.enablement.common.message.Constants.TIMESTAMP_KEY;
import static com.amazon.alexa.enablement.common.message.Constants.UUID_KEY;
import static com.amazon.alexa.enablement.common.message.Constants.VERSION_KEY;
import static com.amazon.alexa.enablement.common.util.JsonUtil.gson;

/**
 * The generated toString lists only sendingUid and replyTo, because Lombok's ToString leaves out
 * superclass fields by default.
 */
@Getter
@ToString
public class ConnectionMessage extends BaseMessage<ConnectionMessageType> {
    public final int sendingUid;

    /**
     * Messenger the receiver can answer through; it is not written into the Bundle.
     */
    public final Messenger replyTo;

    public ConnectionMessage(final ConnectionMessageBuilder<?, ?> b) {
        super(b);
        this.sendingUid = b.sendingUid;
        this.replyTo = b.replyTo;
    }

    public static ConnectionMessageBuilder<?, ?> builder() {
        return new ConnectionMessageBuilderImpl();
    }

    /**
     * Adds the two connection-only setters; the self-typed B lets them be chained before or after
     * the inherited with* calls, as fromMessage does.
     */
    public static abstract class ConnectionMessageBuilder<C extends ConnectionMessage, B extends ConnectionMessageBuilder<C, B>> extends BaseMessageBuilder<ConnectionMessageType, C, B> {
        public int sendingUid;
        public Messenger replyTo;

        public B withSendingUid(int sendingUid)
        {
            this.sendingUid = sendingUid;
            return self();
        }

        public B withReplyTo(Messenger replyTo)
        {
            this.replyTo = replyTo;
            return self();
        }

        public abstract C build();

        public abstract B self();

        @Override
        public String toString() {
            return "ConnectionMessage.ConnectionMessageBuilder(super=" + super.toString() + ", sendingUid=" + this.sendingUid + ", replyTo=" + this.replyTo +
                    ")";
        }
    }

    public static final class ConnectionMessageBuilderImpl extends ConnectionMessageBuilder<ConnectionMessage, ConnectionMessageBuilderImpl> {
        private ConnectionMessageBuilderImpl() {}

        @Override
        public ConnectionMessage build() {
            return new ConnectionMessage(this);
        }

        @Override
        public ConnectionMessageBuilderImpl self() {
            return this;
        }
    }

    /**
     * Delegates to BaseMessage unchanged, so sendingUid and replyTo are absent from the Bundle and
     * reach the peer only through toMessage.
     */
    @Override
    public Bundle toBundle() {
        return super.toBundle();
    }

    @Override
    public Message toMessage() {
        final Message msg = new Message();
        msg.setData(toBundle());
        // Tag 2 routes the receiver to ConnectionMessage.fromMessage.
        msg.what = RemoteMessageType.CONNECTION_MESSAGE.getValue();
        msg.replyTo = this.replyTo;
        msg.sendingUid = this.sendingUid;

        return msg;
    }

    public static ConnectionMessage fromMessage(Message msg)
    {
        final Bundle bundle = msg.getData();
        // The uid and Messenger come from the Message fields, not the Bundle. The api text must
        // name a ConnectionMessageType constant, or valueOf throws; parse likewise throws on a
        // missing or malformed timestamp.
        return ConnectionMessage.builder()
                .withSendingUid(msg.sendingUid)
                .withReplyTo(msg.replyTo)
                .withApi(ConnectionMessageType.valueOf(bundle.getString(API_KEY)))
                .withTimestamp(ZonedDateTime.parse(bundle.getString(TIMESTAMP_KEY)))
                .withId(gson().fromJson(bundle.getString(UUID_KEY), UUID.class))
                .withSource(gson().fromJson(bundle.getString(SOURCE_KEY), IRemoteApplication.class))
                .withDestination(gson().fromJson(bundle.getString(DESTINATION_KEY), IRemoteApplication.class))
                .withMessageVersion(gson().fromJson(bundle.getString(VERSION_KEY), Version.class))
                .withPayload(gson().fromJson(bundle.getString(PAYLOAD_KEY), Payload.class))
                .build();
    }
}
