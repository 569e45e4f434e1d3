/*
 * Immutable record of one phone number for a contact, paired with the contact's id, name and
 * number type; all four values are fixed at construction and the getters return them unchanged,
 * nulls included.
 */
package com.amazon.dee.alexaonwearos.pojos.contacts;

public class Contact {

    private final String id;
    private final String name;
    private final String phoneNumber;
    private final String phoneNumberType;

    public Contact(String id, String name, String phoneNumber, String phoneNumberType) {
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.phoneNumberType = phoneNumberType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneNumberType() {
        return phoneNumberType;
    }
}
