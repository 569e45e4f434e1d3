/*
 * Immutable value object that pairs a card type with its JSON payload, kept as a raw string, both
 * fixed at construction.
 */
package com.amazon.dee.alexaonwearos.event;

public class DisplayCardEvent {
    private final String cardType;
    private final String jsonString;
    public DisplayCardEvent(String cardType, String jsonString) {
        this.cardType = cardType;
        this.jsonString = jsonString;
    }
    public String getCardType() {
        return this.cardType;
    }
    public String getJsonString() {
        return this.jsonString;
    }
}
