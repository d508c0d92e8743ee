// Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
// does not have. Tests register it as the device's part with
// Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY).
// It keeps raw contacts and their data rows in an in-memory SQLite database and answers the
// ContactsContract URIs that BackupRestore/Backup and Restore query and insert into (Contacts,
// RawContacts, Data, Phone, Email, incl. applyBatch). Each raw contact is its own contact.
package com.velratro.android.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class ContactsProviderStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
        return true;
    }

    /** The rows a URI reads, as a sub-select whose columns are those ContactsContract names. */
    private static String source(Uri uri) {
        String path = uri.getPath();
        if (path.startsWith(ContactsContract.Contacts.CONTENT_URI.getPath())) {
            return "(SELECT r._id AS _id, (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                    + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name FROM raw_contacts r)";
        }
        if (path.startsWith(Phone.CONTENT_URI.getPath())) {
            return "(SELECT *, raw_contact_id AS contact_id FROM data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "')";
        }
        if (path.startsWith(Email.CONTENT_URI.getPath())) {
            return "(SELECT *, raw_contact_id AS contact_id FROM data WHERE mimetype = '" + Email.CONTENT_ITEM_TYPE + "')";
        }
        if (path.startsWith(ContactsContract.RawContacts.CONTENT_URI.getPath())) {
            return "raw_contacts";
        }
        if (path.startsWith(ContactsContract.Data.CONTENT_URI.getPath())) {
            return "(SELECT *, raw_contact_id AS contact_id FROM data)";
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(source(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = uri.getPath();
        if (path.startsWith(ContactsContract.RawContacts.CONTENT_URI.getPath())) {
            return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                    db.insertOrThrow("raw_contacts", "account_type", values));
        }
        if (path.startsWith(ContactsContract.Data.CONTENT_URI.getPath())) {
            return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insertOrThrow("data", "data1", values));
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
