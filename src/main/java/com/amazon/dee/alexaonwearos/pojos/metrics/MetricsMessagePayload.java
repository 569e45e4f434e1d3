/*
 * Wraps one metric-fields object in an AUTO-typed payload and turns it into a
 * NativeServiceMessage. The fields object builds its own extension, so each implementation picks
 * its table. toNativeMessage serializes the whole payload with the shared Gson instance and parses
 * it back into a JsonObject. It then puts that object into an "EmitMetric" event message with the
 * current time in milliseconds and a new id from IdGenerator.
 */
package com.amazon.dee.alexaonwearos.pojos.metrics;

import com.amazon.dee.alexaonwearos.constants.MetricsConstants;
import com.amazon.dee.alexaonwearos.pojos.NativeServiceMessage;
import com.amazon.dee.alexaonwearos.utils.GsonSingleton;
import com.amazon.dee.alexaonwearos.utils.IdGenerator;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.List;

import lombok.Getter;

@Getter
public class MetricsMessagePayload {

    private final MetricsConstants.EventType eventType;
    private final List<MetricsMessagePayloadExtension> extensions;

    //Constructor for initializing the payload with the AUTO event type and a single extension
    public MetricsMessagePayload(BaseExtensionFields fields) {
        // A null fields argument fails here with a NullPointerException before any field is set.
        MetricsMessagePayloadExtension extension = fields.toMetricsMessagePayloadExtension();
        this.eventType = MetricsConstants.EventType.AUTO;
        // singletonList holds exactly one element and rejects changes, so a payload always carries
        // a single extension.
        this.extensions = Collections.singletonList(extension);
    }

    //creating a conversion from Metrics Message payload to NativeServiceMessage
    public NativeServiceMessage toNativeMessage(){
        Gson gson = GsonSingleton.getInstance();
        // Round-tripping through a JSON string gives a JsonObject tree of this payload's eventType
        // and extensions.
        JsonObject message = new JsonParser().parse(gson.toJson(this)).getAsJsonObject();
        NativeServiceMessage nativeServiceMessage = new NativeServiceMessage();
        nativeServiceMessage.setName("EmitMetric");
        nativeServiceMessage.setPayload(message);
        nativeServiceMessage.setTimestamp(System.currentTimeMillis());
        nativeServiceMessage.setObjective("event");
        nativeServiceMessage.setId(IdGenerator.getId());
        return nativeServiceMessage;
    }
    //creating the object of this class by passing the fields
    public static MetricsMessagePayload create(BaseExtensionFields fields){
        return new MetricsMessagePayload(fields);
    }
}
