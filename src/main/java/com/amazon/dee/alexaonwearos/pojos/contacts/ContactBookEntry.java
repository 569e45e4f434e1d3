/*
 * Groups one contact's phone numbers under an id and name in a TreeMap keyed by number, so the
 * numbers iterate in ascending string order.
 */
package com.amazon.dee.alexaonwearos.pojos.contacts;

import java.util.TreeMap;

public class ContactBookEntry {
    private final String id;
    private final String name;
    private TreeMap<String, String> phoneNumberAndTypeMap;

    public ContactBookEntry(String id, String name){
        this.id = id;
        this.name = name;
        this.phoneNumberAndTypeMap = new TreeMap<>();
    }

    /**
     * Stores the given map itself, not a copy.
     */
    public ContactBookEntry(String id, String name, TreeMap<String, String> phoneNumberAndTypeMap){
        this.id = id;
        this.name = name;
        this.phoneNumberAndTypeMap = phoneNumberAndTypeMap;
    }

    /**
     * Adding a number already present keeps one entry and replaces its type.
     */
    public void addPhoneNumber(String phoneNumber, String phoneNumberType){
        phoneNumberAndTypeMap.put(phoneNumber, phoneNumberType);
    }

    public TreeMap<String, String> getPhoneNumberAndTypeMap() {
        return phoneNumberAndTypeMap;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
