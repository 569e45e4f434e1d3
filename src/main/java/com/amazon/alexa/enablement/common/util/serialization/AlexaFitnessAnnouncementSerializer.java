/*
 * Chooses the concrete class for an AlexaFitnessAnnouncement in both directions of Gson
 * conversion, and AlexaFitnessStatsAnnouncement is the only subclass it supports. Both methods
 * pass the real work back to the Gson context with that concrete class, so field mapping is left
 * to whatever Gson uses for that class.
 */
package com.amazon.alexa.enablement.common.util.serialization;

import com.amazon.alexa.enablement.common.fitness.announcement.AlexaFitnessAnnouncement;
import com.amazon.alexa.enablement.common.fitness.announcement.AlexaFitnessStatsAnnouncement;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Handles the conversion of JSON object to a {@link AlexaFitnessAnnouncement} object.
 */
public class AlexaFitnessAnnouncementSerializer
        implements JsonDeserializer<AlexaFitnessAnnouncement>,
        JsonSerializer<AlexaFitnessAnnouncement> {

    @Override
    public AlexaFitnessAnnouncement deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        String key = "stats";

        // Only the presence of the stats key is tested, so even a stats value of JSON null selects
        // the stats announcement. Any other shape fails with an unchecked RuntimeException, not
        // JsonParseException.
        if (jsonObject.has(key)) {
            return context.deserialize(json, AlexaFitnessStatsAnnouncement.class);
        } else {
            throw new RuntimeException("Unable to deserialize AlexaFitnessAnnouncement. Missing"
                    + " require field, '" + key + "'");
        }
    }

    @Override
    public JsonElement serialize(AlexaFitnessAnnouncement announcement, Type typeOfT, JsonSerializationContext context) {
        // Instances of AlexaFitnessStatsAnnouncement or its subclasses are accepted, and any other
        // implementation throws.
        if (announcement instanceof AlexaFitnessStatsAnnouncement) {
            return context.serialize(announcement, AlexaFitnessStatsAnnouncement.class);
        } else {
            throw new RuntimeException("Unable to serialize AlexaFitnessAnnouncement. Unknown subclass");
        }
    }
}
