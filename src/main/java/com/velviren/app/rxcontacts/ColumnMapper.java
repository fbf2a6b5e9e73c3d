/*
 * Static helpers that each read one column of the cursor's current row, at an index the caller has
 * already found, and write it into one RxContact field. Strings are copied as they are, photo and
 * thumbnail strings become Uris, and the starred int becomes a boolean. Email and phone values are
 * appended to the contact's collections instead of replacing a field, so a contact spread over
 * several rows gathers the values of all of them.
 */
package com.velviren.app.rxcontacts;

import android.database.Cursor;
import android.net.Uri;

/**
 * Each mapper copies the column at the given index of the cursor's current row into one field of
 * the contact.
 */
public class ColumnMapper {

    public static void mapInVisibleGroup(Cursor cursor, RxContact contact, int columnIndex) {
        contact.setInVisibleGroup(cursor.getInt(columnIndex));
    }

    public static void mapDisplayName(Cursor cursor, RxContact contact, int columnIndex) {
        contact.setDisplayName(cursor.getString(columnIndex));
    }

    public static void mapGivenName(Cursor cursor, RxContact contact, int columnIndex) {
        contact.setGivenName(cursor.getString(columnIndex));
    }

    public static void mapFamilyName(Cursor cursor, RxContact contact, int columnIndex) {
        contact.setFamilyName(cursor.getString(columnIndex));
    }

    public static void mapStarred(Cursor cursor, RxContact contact, int columnIndex) {
        // Any non-zero value counts as starred: 1 gives true, 0 gives false.
        contact.setStarred(cursor.getInt(columnIndex) != 0);
    }

    public static void mapPhoto(Cursor cursor, RxContact contact, int columnIndex) {
        // toUri keeps a null column null instead of parsing it.
        contact.setPhoto(toUri(cursor.getString(columnIndex)));
    }

    public static void mapThumbnail(Cursor cursor, RxContact contact, int columnIndex) {
        contact.setThumbnail(toUri(cursor.getString(columnIndex)));
    }

    /**
     * Rows without a value add nothing, as the sets hold non-null strings.
     */
    public static void mapEmail(Cursor cursor, RxContact contact, int columnIndex) {
        String email = cursor.getString(columnIndex);
        if (email != null) contact.getEmails().add(email);
    }

    public static void mapPhoneNumber(Cursor cursor, RxContact contact, int columnIndex) {
        String phoneNumber = cursor.getString(columnIndex);
        if (phoneNumber != null) contact.getPhoneNumbers().add(phoneNumber);
    }

    private static Uri toUri(String uri) {
        return uri == null ? null : Uri.parse(uri);
    }
}
