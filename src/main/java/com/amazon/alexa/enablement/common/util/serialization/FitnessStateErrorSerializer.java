/*
 * Converts FitnessStateErrorPayload to and from a flat JSON object whose name, provider,
 * fitnessContextKey, description and errorMessageType keys mirror the payload's getters. The error
 * type is a constant from one of four FitnessStateError enums, so it is written as the enum's
 * prefix, a slash and the constant name, and read back by splitting on that slash and choosing the
 * enum from the prefix. Reading rejects any name other than the FITNESS_SESSION_ERROR value and
 * fills a builder only from keys that are present. Writing always emits name and emits the other
 * keys only when they are non-null.
 */
package com.amazon.alexa.enablement.common.util.serialization;

import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi;
import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessContext;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessStateError;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessStateErrorPayload;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class FitnessStateErrorSerializer
    implements JsonSerializer<FitnessStateErrorPayload>, JsonDeserializer<FitnessStateErrorPayload> {

  /**
   * These JSON keys are shared by serialize and deserialize, so renaming one changes the wire
   * format in both directions.
   */
  public static final String PROVIDER_KEY = "provider";
  public static final String FITNESS_CONTEXT_KEY = "fitnessContextKey";
  public static final String DESCRIPTION_KEY = "description";
  public static final String NAME_KEY = "name";
  public static final String ERROR_MESSAGE_TYPE_KEY = "errorMessageType";

  /**
   * The prefixes record which FitnessStateError enum an errorMessageType string belongs to, and
   * they must not contain the separator or parsing would produce more than two tokens.
   */
  public static final String SEPARATOR = "/";
  public static final String STARTED_PREFIX = "STARTED";
  public static final String PAUSED_PREFIX = "PAUSED";
  public static final String RESUMED_PREFIX = "RESUMED";
  public static final String ENDED_PREFIX = "ENDED";

  /**
   * For a Paused constant named X this builds PAUSED/X, and it uses name() so that valueOf can
   * reverse it.
   */
  private void addErrorMessageType(JsonObject obj, String prefix, FitnessStateError.Type errorType) {
    String errorTypeString = prefix + SEPARATOR + errorType.name();
    obj.add(ERROR_MESSAGE_TYPE_KEY, new JsonPrimitive(errorTypeString));
  }

  private FitnessStateError.Type getFitnessStateErrorFromString(String rawErrorTypeString) {
    // String.split drops trailing empty strings, so STARTED/ gives one token and is rejected, as
    // is any string with a second slash.
    String[] typeTokens = rawErrorTypeString.split(SEPARATOR);

    // There should only exist 2 tokens after using the SEPARATOR delimited
    // e.g <prefix><SEPARATOR><EnumString>
    if (typeTokens.length != 2) {
      throw new JsonParseException("Error Parsing Error Message Type " + rawErrorTypeString);
    }

    // An unknown prefix ends in JsonParseException, but an unknown constant name makes valueOf
    // throw IllegalArgumentException instead.
    String prefix = typeTokens[0];
    switch(prefix) {
      case STARTED_PREFIX:
        return FitnessStateError.Started.valueOf(typeTokens[1]);
      case PAUSED_PREFIX:
        return FitnessStateError.Paused.valueOf(typeTokens[1]);
      case RESUMED_PREFIX:
        return FitnessStateError.Resumed.valueOf(typeTokens[1]);
      case ENDED_PREFIX:
        return FitnessStateError.Ended.valueOf(typeTokens[1]);
      default:
        throw new JsonParseException("Could not map rawErrorTypeString to any enum");
    }
  }

  @Override
  public FitnessStateErrorPayload deserialize(JsonElement element, Type type,
      JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
    // A JSON null, array or primitive is refused before any field is read.
    if (element == null || !element.isJsonObject()) {
      throw new JsonParseException("Expected non-null JSONObject to parse FitnessStateErrorPayload");
    }

    // The name key must be present as a primitive, because the check below reads it without a has
    // test.
    JsonObject obj = element.getAsJsonObject();

    // Ensuring only FITNESS_SESSION_ERROR apiNames are allowed
    String apiName = obj.getAsJsonPrimitive(NAME_KEY).getAsString();
    if (!apiName.equals(FitnessEnablementApi.FITNESS_SESSION_ERROR.getValue())) {
      throw new JsonParseException("FitnessStateErrorPayload Serializer only expects"
          + " FITNESS_SESSION_ERROR api names");
    }

    FitnessStateErrorPayload.FitnessStateErrorPayloadBuilder<?, ?> fitnessStateErrorPayload = FitnessStateErrorPayload.builder();

    // Each optional key is read only when present, so an absent key leaves the builder's default
    // for that field. The provider goes through the context as the IRemoteApplication interface,
    // so its concrete class comes from the adapter Gson has for that interface.
    if (obj.has(PROVIDER_KEY)) {
      JsonElement appElement = obj.get(PROVIDER_KEY);
      fitnessStateErrorPayload.withProvider(jsonDeserializationContext.deserialize(appElement, IRemoteApplication.class));
    }

    if (obj.has(FITNESS_CONTEXT_KEY)) {
      JsonElement fitnessContextElement = obj.get(FITNESS_CONTEXT_KEY);
      fitnessStateErrorPayload.withFitnessContext(jsonDeserializationContext.deserialize(fitnessContextElement,
                      AlexaFitnessContext.class));
    }

    if (obj.has(DESCRIPTION_KEY)) {
      JsonElement descriptionElement = obj.get(DESCRIPTION_KEY);
      fitnessStateErrorPayload.withDescription(jsonDeserializationContext.deserialize(descriptionElement, String.class));
    }

    // This undoes addErrorMessageType by splitting the stored string back into a prefix and a
    // constant name.
    if (obj.has(ERROR_MESSAGE_TYPE_KEY)) {
      JsonElement errorTypeElement = obj.get(ERROR_MESSAGE_TYPE_KEY);
      String rawErrorTypeString = jsonDeserializationContext.deserialize(errorTypeElement, String.class);
      fitnessStateErrorPayload.withErrorMessageType(getFitnessStateErrorFromString(rawErrorTypeString));
    }

    return fitnessStateErrorPayload.build();
  }

  @Override
  public JsonElement serialize(FitnessStateErrorPayload src, Type typeOfSrc,
      JsonSerializationContext context) {
    JsonObject obj = new JsonObject();

    // Unlike the other keys, name is written unconditionally because deserialize requires it.
    obj.add(NAME_KEY, context.serialize(src.getName()));

    if (src.getDescription() != null) {
      obj.add(DESCRIPTION_KEY, context.serialize(src.getDescription()));
    }

    if (src.getFitnessContext() != null) {
      obj.add(FITNESS_CONTEXT_KEY, context.serialize(src.getFitnessContext()));
    }

    if (src.getProvider() != null) {
      obj.add(PROVIDER_KEY, context.serialize(src.getProvider()));
    }

    if (src.getErrorMessageType() != null) {
      // The runtime class is compared exactly, and a value whose class is none of the four enums
      // gets no errorMessageType key and no error.
      if (src.getErrorMessageType().getClass() == FitnessStateError.Started.class) {
        addErrorMessageType(obj, STARTED_PREFIX, src.getErrorMessageType());
      } else if (src.getErrorMessageType().getClass() == FitnessStateError.Paused.class) {
        addErrorMessageType(obj, PAUSED_PREFIX, src.getErrorMessageType());
      } else if (src.getErrorMessageType().getClass() == FitnessStateError.Resumed.class) {
        addErrorMessageType(obj, RESUMED_PREFIX, src.getErrorMessageType());
      } else if (src.getErrorMessageType().getClass() == FitnessStateError.Ended.class) {
        addErrorMessageType(obj, ENDED_PREFIX, src.getErrorMessageType());
      }
    }

    return obj;
  }
}
