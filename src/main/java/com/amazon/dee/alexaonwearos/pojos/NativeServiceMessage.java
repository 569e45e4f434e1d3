/*
 * Gson-mapped envelope whose payload stays a raw JsonObject, leaving its shape to the message
 * name; the tests build such envelopes named FitnessDirective.
 */
package com.amazon.dee.alexaonwearos.pojos;

import com.google.gson.JsonObject;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The JSON envelope of every message between the app and the native service. objective is
 * "event", "request" or "response"; timestamp is in milliseconds.
 */
@Getter
@Setter
@ToString
public class NativeServiceMessage {
    private String name;
    private String id;
    private String objective;
    private long timestamp;
    private JsonObject payload;
}
