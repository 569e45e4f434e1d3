/*
 * Maps the IRemoteApplication interface onto RemoteApplication for Gson in both directions and
 * passes the field mapping back to the context with that concrete class.
 */
package com.amazon.alexa.enablement.common.util.serialization;

import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.amazon.alexa.enablement.common.api.application.RemoteApplication;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Handles the conversion of JSON object to a {@link RemoteApplication} object.
 */
public class RemoteProviderSerializer implements JsonSerializer<IRemoteApplication>,
        JsonDeserializer<IRemoteApplication> {

    @Override
    public IRemoteApplication deserialize(final JsonElement json, final Type typeOfT,
                                          final JsonDeserializationContext context) throws JsonParseException {
        // Every JSON object becomes a RemoteApplication whatever typeOfT is, and a non-object
        // element fails in getAsJsonObject.
        return context.deserialize(json.getAsJsonObject(), RemoteApplication.class);
    }

    @Override
    public JsonElement serialize(final IRemoteApplication provider, final Type typeOfT, final JsonSerializationContext context) {
        // Only RemoteApplication instances and their subclasses can be written. Any other
        // implementation throws, and the message names the declared type Gson passed in, not the
        // runtime class.
        if (provider instanceof RemoteApplication) {
            return context.serialize(provider, RemoteApplication.class);
        } else {
            throw new RuntimeException("Unable to serialize IRemoteApplication. Unknown class: " + typeOfT.getTypeName());
        }
    }
}
