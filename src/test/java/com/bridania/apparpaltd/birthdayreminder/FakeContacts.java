/*
 * Serves the app's queries from an in-memory list under Robolectric, registered under the contacts
 * authority by install and under "media" by installTone. query dispatches on the URI: any media
 * URI returns the one stored tone path; "/contacts" lists every contact; "/data/phones" lists one
 * contact's numbers; any other path returns one contact's event dates of a single type. The
 * contact id and event type are parsed out of the selection arguments or the selection text. The
 * data is static, so the provider instance Robolectric creates sees whatever the last install call
 * stored.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: a contacts provider holding a few contacts with phone numbers and birthday or
 * anniversary events, answering the queries that the app makes. As the media provider it holds one
 * picked audio file.
 */
public class FakeContacts extends ContentProvider {
    /**
     * Each row holds an id, a display name, an array of phone numbers, and an array of {type code,
     * date} pairs.
     */
    static final List<Object[]> contacts = new ArrayList<>(); // id, name, numbers[], {type, date}[]
    static String tonePath;

    static void install(Object[]... rows) {
        // Cleared first, so a test sees only the contacts it installs.
        contacts.clear();
        for (Object[] row : rows) contacts.add(row);
        Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
    }

    static void installTone(String path) {
        tonePath = path;
        Robolectric.setupContentProvider(FakeContacts.class, "media");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String path = uri.getPath();
        // Every media query gets a single row whose "_data" column holds tonePath, whatever the
        // projection or selection.
        if ("media".equals(uri.getAuthority())) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{tonePath});
            return cursor;
        }
        // The id comes from the first selection argument when arguments are given; otherwise it is
        // the number after "contact_id =" in the selection text.
        Matcher idMatch = Pattern.compile("contact_id\\s*=\\s*(\\d+)").matcher(selection == null ? "" : selection);
        String id = args != null ? args[0] : idMatch.find() ? idMatch.group(1) : null;
        if (path.equals("/contacts")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
            // has_phone_number is "1" only for a contact with at least one number.
            for (Object[] c : contacts) cursor.addRow(new Object[]{c[0], c[1], ((String[]) c[2]).length > 0 ? "1" : "0"});
            return cursor;
        }
        Object[] contact = null;
        for (Object[] c : contacts) if (c[0].toString().equals(id)) contact = c;
        // Each number becomes a row with data1 holding the number and data2 fixed at 2.
        if (path.equals("/data/phones")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "contact_id", "data1", "data2", "has_phone_number"});
            for (String number : (String[]) contact[2]) cursor.addRow(new Object[]{contact[0], contact[0], number, 2, "1"});
            return cursor;
        }
        // For event queries the type code is read from "data2 = N" in the selection, and only
        // pairs with that code are returned. Example: Ann with {"3", "1990-12-17"} and "data2 = 3"
        // gives one row, "1990-12-17".
        Matcher type = Pattern.compile("data2 = (\\d+)").matcher(selection);
        type.find();
        MatrixCursor cursor = new MatrixCursor(new String[]{"data1"});
        for (String[] event : (String[][]) contact[3]) if (event[0].equals(type.group(1))) cursor.addRow(new Object[]{event[1]});
        return cursor;
    }

    /**
     * Writes and type lookups are no-ops; only query has behaviour.
     */
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
