/*
 * Defines the fields shared by every message kind and turns them into an Android Bundle. Messages
 * are made through a builder: callers chain with* setters, and build hands the builder to the
 * constructor. The constructor copies the builder's fields and fills in a random id and the
 * current UTC time when those were not set. toBundle writes each field as a string under the
 * Constants keys that the subclasses' fromMessage methods read back, so both sides must change
 * together.
 */
package com.amazon.alexa.enablement.common.message;

import android.os.Bundle;
import android.os.Message;

import com.amazon.alexa.enablement.common.api.Version;
import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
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

@Getter
@ToString
public class BaseMessage<T extends MessageType> {
    /**
     * The only final field; toBundle calls getMessageType on it, so a message built without
     * withApi throws a NullPointerException when serialized.
     */
    public final T api;
    public UUID id;
    public ZonedDateTime timestamp;
    public Version messageVersion;
    public IRemoteApplication source;
    public IRemoteApplication destination;
    public Payload payload;

    /**
     * Called at build time only when withId was never called, so each built message gets its own
     * fresh UUID.
     */
    public static <T extends MessageType> UUID $default$id() {
        return UUID.randomUUID();
    }

    public static <T extends MessageType> ZonedDateTime $default$timestamp() {
        // Converted to UTC so a locally built message carries the same Z offset as one parsed back
        // from a Bundle.
        return ZonedDateTime.now().withZoneSameInstant(ZoneOffset.UTC);
    }

    public BaseMessage(BaseMessageBuilder<T, ?, ?> b) {
        this.api = b.api;
        // The $set flags separate "never called" from "called with null": withId(null) leaves id
        // null instead of generating one.
        this.id = b.id$set ? b.id$value : $default$id();
        this.timestamp = b.timestamp$set ? b.timestamp$value : $default$timestamp();
        this.messageVersion = b.messageVersion;
        this.source = b.source;
        this.destination = b.destination;
        this.payload = b.payload;
    }

    public static <T extends MessageType> BaseMessageBuilder<T, ?, ?> builder() {
        return new BaseMessageBuilderImpl<T>();
    }

    public static abstract class BaseMessageBuilder<T extends MessageType, C extends BaseMessage<T>, B extends BaseMessageBuilder<T, C, B>> {
        public T api;
        public UUID id$value;
        public boolean id$set;
        public ZonedDateTime timestamp$value;
        public boolean timestamp$set;
        public Version messageVersion;
        public IRemoteApplication source;
        public IRemoteApplication destination;
        public Payload payload;

        public B withApi(T api) {
            this.api = api;
            return self();
        }

        public B withId(UUID id) {
            this.id$value = id;
            this.id$set = true;
            return self();
        }

        public B withTimestamp(ZonedDateTime timestamp) {
            this.timestamp$value = timestamp;
            this.timestamp$set = true;
            return self();
        }

        public B withMessageVersion(Version messageVersion) {
            this.messageVersion = messageVersion;
            return self();
        }

        public B withSource(IRemoteApplication source) {
            this.source = source;
            return self();
        }

        public B withDestination(IRemoteApplication destination) {
            this.destination = destination;
            return self();
        }

        public B withPayload(Payload payload) {
            this.payload = payload;
            return self();
        }

        public abstract C build();

        /**
         * Returns the concrete builder so that the with* methods, typed to return B, keep subclass
         * setters available later in a chain.
         */
        public abstract B self();

        @Override
        public String toString() {
            return "BaseMessage.BaseMessageBuilder(api=" + this.api + ", id$value=" + this.id$value +
                    ", timestamp$value=" + this.timestamp$value + ", messageVersion=" +
                    this.messageVersion + ", source=" + this.source + ", destination=" +
                    this.destination + ", payload=" + this.payload + ")";
        }
    }

    public static final class BaseMessageBuilderImpl<T extends MessageType>
                                       extends BaseMessageBuilder<T, BaseMessage<T>, BaseMessageBuilderImpl<T>> {

        private BaseMessageBuilderImpl() {}

        @Override
        public BaseMessage<T> build() {
            return new BaseMessage<>(this);
        }

        @Override
        public BaseMessageBuilderImpl<T> self() {
            return this;
        }
    }

    public Bundle toBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString(UUID_KEY, gson().toJson(id));
        // Writes the enum name; fromMessage reads it back with valueOf, which works because every
        // shown MessageType returns name().
        bundle.putString(API_KEY, api.getMessageType());
        // ISO_INSTANT prints the instant in UTC ending in Z, a form ZonedDateTime.parse accepts,
        // so the timestamp round-trips whatever zone it was set in.
        bundle.putString(TIMESTAMP_KEY, timestamp.format(DateTimeFormatter.ISO_INSTANT));
        // Gson writes a null field as the text null, which reads back as null.
        bundle.putString(VERSION_KEY, gson().toJson(messageVersion));
        bundle.putString(SOURCE_KEY, gson().toJson(source));
        bundle.putString(DESTINATION_KEY, gson().toJson(destination));
        // Gson serializes by the payload's runtime class, so subclass fields are written; the
        // reader's class argument decides what it is rebuilt as.
        bundle.putString(PAYLOAD_KEY, gson().toJson(payload));
        return bundle;
    }

    public Message toMessage() {
        Message msg = new Message();
        // Leaves what at 0, which matches no RemoteMessageType value; each subclass overrides this
        // to set its own tag.
        msg.setData(toBundle());
        return msg;
    }
}
