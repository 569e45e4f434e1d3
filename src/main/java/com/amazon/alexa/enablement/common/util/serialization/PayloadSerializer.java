/*
 * Picks the concrete payload class for a JSON message from its name field and lets the Gson
 * context deserialize the same object as that class. TYPE_MAP is the lookup from name value to
 * class and covers fitness session commands and their state events, the session error, the stats
 * announcement, Alexa state updates and fitness context updates.
 */
package com.amazon.alexa.enablement.common.util.serialization;

import com.amazon.alexa.enablement.common.fitness.announcement.AlexaFitnessStatsAnnouncement;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessContextUpdatePayload;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessStateErrorPayload;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessStatePayload;
import com.amazon.alexa.enablement.common.message.payload.alexa.AlexaStateUpdate;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Handles the conversion of JSON object to a corresponding payload object.
 */

public class PayloadSerializer implements JsonDeserializer<Object> {
  public static final String TAG = PayloadSerializer.class.getSimpleName();
  /**
   * Double-brace initialization fills the map once, as a static anonymous HashMap subclass. The
   * values are Class objects stored as Object and cast to Type on lookup, and names must match
   * exactly, including case.
   */
  public static final HashMap<String, Object> TYPE_MAP = new HashMap<String, Object>() {
    {
      put("StartFitnessSession", FitnessStatePayload.Start.class);
      put("FitnessSessionStarted", FitnessStatePayload.Started.class);
      put("PauseFitnessSession", FitnessStatePayload.Pause.class);
      put("FitnessSessionPaused", FitnessStatePayload.Paused.class);
      put("ResumeFitnessSession", FitnessStatePayload.Resume.class);
      put("FitnessSessionResumed", FitnessStatePayload.Resumed.class);
      put("StopFitnessSession", FitnessStatePayload.Stop.class);
      put("FitnessSessionEnded", FitnessStatePayload.Ended.class);
      put("FitnessSessionError", FitnessStateErrorPayload.class);
      put("AlexaFitnessStatsAnnouncement", AlexaFitnessStatsAnnouncement.class);
      put("AlexaStateUpdate", AlexaStateUpdate.class);
      put("FitnessContextUpdate", FitnessContextUpdatePayload.class);
    }
  };

  @Override
  public Object deserialize(JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
      throws JsonParseException {
    JsonObject jsonObject = json.getAsJsonObject();
    // The name key is required, and the whole object, name included, is then passed on, so the
    // target class sees it too.
    String name = jsonObject.get("name").getAsString();


    // For example, FitnessSessionError resolves to FitnessStateErrorPayload.class, while a name
    // not in the map throws an unchecked RuntimeException.
    if (!TYPE_MAP.containsKey(name)) {
      throw new RuntimeException("Unable to deserialize payload.");
    } else {
      Type type = (Type) TYPE_MAP.get(name);
      return context.deserialize(jsonObject, type);
    }
  }
}
