package com.amazon.dee.alexaonwearos.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;

import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.pojos.contacts.Contact;
import com.amazon.dee.alexaonwearos.pojos.contacts.ContactBookEntry;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the address-book JSON for upload from the phone rows of the device's contacts provider.
 * Each provider row holds one phone number, so a contact with several numbers arrives as several
 * rows.
 */
public class ContactsHelper {

    private static ContactsHelper instance = null;

    private static final String CONTACT_NAME_COLUMN = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
    private static final String PHONE_NUMBER_COLUMN = ContactsContract.CommonDataKinds.Phone.NUMBER;
    private static final String PHONE_NUMBER_TYPE_COLUMN = ContactsContract.CommonDataKinds.Phone.TYPE;
    private static final String CONTACT_ID_COLUMN = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
    private static final String HAS_PHONE_NUMBER_COLUMN = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER;
    private static final String API_KEY_ENTRIES = "entries";
    private static final String API_KEY_ADDRESS_BOOK_NAME = "addressBookName";

    private static final String API_KEY_ADDRESS_BOOK_TYPE = "addressBookType";
    private static final String API_KEY_ADDRESS_TYPE = "addressType";
    private static final String ADDRESS_TYPE_PHONE_NUMBER = "phonenumber";
    private static final String API_KEY_ADDRESS_VALUE = "value";
    private static final String API_KEY_CONTACT_ENTRY_SOURCE_ID = "entrySourceId";
    private static final String API_KEY_CONTACT_NAME = "name";
    private static final String API_KEY_FIRST_NAME = "firstName";
    private static final String API_KEY_CONTACT_ADDRESSES = "addresses";
    private static final String API_KEY_DATA = "data";

    private static final long CONTACTS_SYNC_THREAD_TIMEOUT = 60000 * 3;
    private static Thread contactUploadThread;

    /**
     * Initialize the ContactsHelper instance.
     */
    @NonNull
    public static ContactsHelper getInstance() {
        if (null != instance) {
            return instance;
        }

        instance = new ContactsHelper();
        return instance;
    }

    /********************************************************************************************************
     *                      Contacts List
     ********************************************************************************************************/

    /**
     * The function returns address book JO for all the contacts in its all addresses.
     * Ex:
     * {
     * "addressBookName": "WearOS Address Book",
     * "addressBookType": "wearOS",
     * "entries": [
     * {
     * "entrySourceId": "...",
     * "data": {
     * "name": { "firstName": "..." },
     * "addresses": [
     * {
     * "addressType": "phonenumber",
     * "value": "...",
     * "rawType": "..."
     * }
     * ]
     * }
     * }
     * ]
     * }
     *
     * @param context Current application context.
     * @return Address book JsonObject.
     */

    @SuppressLint("MissingPermission")
    public JsonObject createContactBookJson(Context context) {
        // Without READ_CONTACTS this list is empty, and the book is still built, with an empty
        // "entries" array.
        ArrayList<Contact> contactList = readAllContacts(context);

        // Keyed by contact ID so rows of the same contact merge into one entry. A TreeMap orders
        // IDs as strings, so "10" comes before "9" in the output.
        TreeMap<String, ContactBookEntry> contactEntryHashMap = new TreeMap<>();

        for (Contact contact : contactList) {
            // Only the first row seen for an ID creates the entry and fixes its name. Later rows
            // for that ID only add numbers.
            ContactBookEntry entry =
                    contactEntryHashMap.computeIfAbsent(
                            contact.getId(),
                            key -> new ContactBookEntry(contact.getId(), contact.getName()));

            entry.addPhoneNumber(contact.getPhoneNumber(), contact.getPhoneNumberType());
        }

        // Build API input json request.
        JsonArray contactEntriesArray = new JsonArray();

        // Iteration follows the TreeMap order, so the "entries" array is sorted by ID string.
        for (String entrySourceId : contactEntryHashMap.keySet()) {
            TreeMap<String, String> phoneNumbers =
                    contactEntryHashMap.get(entrySourceId).getPhoneNumberAndTypeMap();

            JsonObject contactByEntrySourceId =
                    createContactEntryJson(entrySourceId, contactEntryHashMap.get(entrySourceId).getName(), phoneNumbers);

            contactEntriesArray.add(contactByEntrySourceId);
        }

        return createContactBookJsonFromContactEntries(contactEntriesArray);
    }

    /**
     * The function traverses through all contacts extracts all attributes like ID, Name, Phone Number and
     * Phone Number Type and packages this data into a Contact List.
     *
     * @param context Current application context.
     * @return Contacts List.
     */
    @SuppressLint("MissingPermission")
    @NonNull
    protected ArrayList<Contact> readAllContacts(Context context) {
        ArrayList<Contact> contactList = new ArrayList<>();
        // With no permission the provider is never queried. The caller always gets a list, never
        // null.
        if (!havePermissionToReadContacts(context)) return contactList;

        // Only the columns read below are requested.
        String[] PROJECTION = {
                CONTACT_ID_COLUMN, CONTACT_NAME_COLUMN, PHONE_NUMBER_COLUMN, HAS_PHONE_NUMBER_COLUMN, PHONE_NUMBER_TYPE_COLUMN
        };

        // Try-with-resources closes the cursor even if reading a row throws.
        try (Cursor cursor =
                     queryContactsProvider(context.getContentResolver(), ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, null)) {

            int nameIdx = cursor.getColumnIndex(CONTACT_NAME_COLUMN);
            int idIdx = cursor.getColumnIndex(CONTACT_ID_COLUMN);
            int phoneNumberIdx = cursor.getColumnIndex(PHONE_NUMBER_COLUMN);
            int hasPhoneNumberIdx = cursor.getColumnIndex(HAS_PHONE_NUMBER_COLUMN);
            int phoneNumberTypeIdx = cursor.getColumnIndex(PHONE_NUMBER_TYPE_COLUMN);
            String id, phoneNumber, phoneNumberType, name;
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getInt(hasPhoneNumberIdx) <= 0 || cursor.getString(phoneNumberIdx).isEmpty()) continue;
                id = cursor.getString(idIdx);
                phoneNumber = cursor.getString(phoneNumberIdx);
                name = cursor.getString(nameIdx);
                // Provider type codes are reduced to four labels before being stored on the
                // Contact.
                phoneNumberType = getPhoneNumberType(cursor.getInt(phoneNumberTypeIdx));
                contactList.add(new Contact(id, name, phoneNumber, phoneNumberType));
            }

        }
        return contactList;
    }

    /**
     * No selection and no sort order are passed from readAllContacts, so all phone rows come back
     * in the provider's default order.
     */
    private Cursor queryContactsProvider(
            ContentResolver contentResolver,
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder) {
        return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /********************************************************************************************************
     *                                   JSON Utils
     ********************************************************************************************************/

    /**
     * The function creates a phone number JSON object which is part of name, address, contact entry
     * and contact book.
     * Ex: {"addressType": "phonenumber", "value": "...", "rawType": "..."}
     *
     * @param number     Phone number of the contact.
     * @param numberType Phone Number Type of the contact.
     * @return JsonObject.
     */
    private JsonObject createPhoneNumberJson(String number, String numberType) {
        // "addressType" is always "phonenumber". "rawType" carries the label from
        // getPhoneNumberType, not the provider's numeric code.
        JsonObject phoneNumber = new JsonObject();
        phoneNumber.addProperty(API_KEY_ADDRESS_TYPE, ADDRESS_TYPE_PHONE_NUMBER);
        phoneNumber.addProperty(API_KEY_ADDRESS_VALUE, number);
        phoneNumber.addProperty("rawType", numberType);
        return phoneNumber;
    }

    /**
     * The function creates a entry source id JSON object which is part of contact entry and contact book.
     * Ex:
     * { "entrySourceId": "...",
     * "data": {
     * "name": { "firstName": "..." },
     * "addresses": [
     * {
     * "addressType": "phonenumber",
     * "value": "...",
     * "rawType": "..."
     * }
     * ]
     * }
     * }
     *
     * @param entrySourceId Id of contact
     * @param name          Name of the contact.
     * @param phoneNumbers  Map of phone numbers of the contact with their respective phone number types.
     * @return JsonObject.
     */
    private JsonObject createContactEntryJson(String entrySourceId, String name, TreeMap<String, String> phoneNumbers) {
        // The whole display name goes into "firstName"; it is not split into parts.
        JsonObject contactData = new JsonObject();
        JsonObject contactName = new JsonObject();
        contactName.addProperty(API_KEY_FIRST_NAME, name);
        contactData.add(API_KEY_CONTACT_NAME, contactName);

        // Map keys are written as numbers and values as types. An empty map still yields
        // "addresses": [] rather than omitting the key.
        JsonArray addresses = new JsonArray();
        for (Map.Entry<String, String> phoneNumber : phoneNumbers.entrySet()) {
            addresses.add(createPhoneNumberJson(phoneNumber.getKey(), phoneNumber.getValue()));
        }

        contactData.add(API_KEY_CONTACT_ADDRESSES, addresses);
        JsonObject contactByEntrySourceId = new JsonObject();
        contactByEntrySourceId.addProperty(API_KEY_CONTACT_ENTRY_SOURCE_ID, entrySourceId);
        contactByEntrySourceId.add(API_KEY_DATA, contactData);
        return contactByEntrySourceId;
    }

    /**
     * The function creates a contact book JSON object, from a contact entries array.
     * Ex:
     * {
     * "addressBookName": "WearOS Address Book",
     * "addressBookType": "wearOS",
     * "entries": [ ... ]
     * }
     *
     * @param contactEntriesArray Json array of contacts.
     * @return JsonObject.
     */
    private JsonObject createContactBookJsonFromContactEntries(JsonArray contactEntriesArray) {
        // Name and type are the same fixed strings for every upload.
        JsonObject addressBook = new JsonObject();
        addressBook.addProperty(API_KEY_ADDRESS_BOOK_NAME, "WearOS Address Book");
        addressBook.addProperty(API_KEY_ADDRESS_BOOK_TYPE, "wearOS");
        addressBook.add(API_KEY_ENTRIES, contactEntriesArray);
        return addressBook;
    }

    /********************************************************************************************************
     *                                  Contacts Utils
     ********************************************************************************************************/

    private boolean havePermissionToReadContacts(Context context) {
        // Checked on every read, so a permission granted or revoked while the app runs takes
        // effect on the next call.
        return context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only mobile, home and work keep their own label. Every other code, including custom types,
     * becomes OTHER.
     */
    private String getPhoneNumberType(int phoneNumberType) {
        if (phoneNumberType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
            return Constants.PhoneNumberType.MOBILE.toString();
        } else if (phoneNumberType == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
            return Constants.PhoneNumberType.HOME.toString();
        } else if (phoneNumberType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
            return Constants.PhoneNumberType.WORK.toString();
        } else {
            return Constants.PhoneNumberType.OTHER.toString();
        }
    }
}
