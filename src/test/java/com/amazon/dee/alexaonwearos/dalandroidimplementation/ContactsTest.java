package com.amazon.dee.alexaonwearos.dalandroidimplementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.amazon.dee.alexaonwearos.Watch;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.oobe.OOBEActivity;
import com.amazon.dee.alexaonwearos.utils.EncryptedStorage;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowContentResolver;

/** The service reads the watch's contact book; first-run setup tells it when it may. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private final Watch watch = new Watch();

    @Test
    public void contactBookHoldsEveryContactWithANumber() {
        // the watch's contacts: Bob, between Alice and Carol, has no number
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneTable(new Object[][]{
                {"1", "Alice", "+15550100", 1, Phone.TYPE_MOBILE},
                {"2", "Bob", null, 0, Phone.TYPE_MOBILE},
                {"3", "Carol", "+15550300", 1, Phone.TYPE_WORK}}));
        // setup was left at the contacts step
        Watch.app().getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE).edit()
                .putInt("OOBEProgress", Constants.OOBEProgress.OOBE_CONTACTS_PERMISSION_REQUEST_SCREEN.getStepIndex()).commit();
        EncryptedStorage.getInstance().write(NativeCore.TOKEN_KEY, "token");
        shadowOf(Watch.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        watch.launch();
        watch.waitUntil(() -> watch.front() instanceof OOBEActivity
                && shadowOf(watch.front()).getLastRequestedPermission() != null, "the contacts permission request");

        Activity setup = watch.front();
        PermissionsRequest request = shadowOf(setup).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        shadowOf(Watch.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        setup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        watch.waitUntil(() -> NativeCore.calls.contains("notifyContactsUpdated"), "contacts updated sent to the service");

        JsonObject book = JsonParser.parseString(ContactDAL.getInstance().getContactData()).getAsJsonObject();
        JsonArray entries = book.getAsJsonArray("entries");
        assertEquals(2, entries.size());
        assertEquals("1", entries.get(0).getAsJsonObject().get("entrySourceId").getAsString());
        JsonObject carol = entries.get(1).getAsJsonObject().getAsJsonObject("data");
        assertEquals("Carol", carol.getAsJsonObject("name").get("firstName").getAsString());
        JsonObject number = carol.getAsJsonArray("addresses").get(0).getAsJsonObject();
        assertEquals("+15550300", number.get("value").getAsString());
        assertEquals(Constants.PhoneNumberType.WORK.toString(), number.get("rawType").getAsString());
        assertTrue(book.get("addressBookName").getAsString().length() > 0);
    }

    /** The contacts provider of the watch, holding rows of its phone table. */
    private static final class PhoneTable extends ContentProvider {
        private static final String[] COLUMNS = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.HAS_PHONE_NUMBER, Phone.TYPE};
        private final Object[][] rows;

        PhoneTable(Object[][] rows) {
            this.rows = rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (!uri.equals(Phone.CONTENT_URI)) {
                return null;
            }
            String[] columns = projection == null ? COLUMNS : projection;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row[java.util.Arrays.asList(COLUMNS).indexOf(columns[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
