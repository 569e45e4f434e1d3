/*
 * Stores a ZonedDateTime as one JSON string in the standard ISO form with offset and zone, and
 * parses that string back.
 */
package com.amazon.alexa.enablement.common.util.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.time.ZonedDateTime;

/**
 * Handles the conversion of JSON String to a {@link ZonedDateTime} Object.
 */
public class ZonedDateTimeSerializer implements JsonDeserializer<ZonedDateTime>,
        JsonSerializer<ZonedDateTime> {

    @Override
    public ZonedDateTime deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {
        // ZonedDateTime.parse accepts what toString writes, so values round-trip. Malformed text
        // throws DateTimeParseException, not JsonParseException.
        return ZonedDateTime.parse(json.getAsString());
    }

    @Override
    public JsonElement serialize(ZonedDateTime zonedDateTime, Type typeOfT, JsonSerializationContext jsonSerializationContext) {
        // Serializing the String instead of the object makes Gson emit a JSON string primitive.
        return jsonSerializationContext.serialize(zonedDateTime.toString());
    }
}
