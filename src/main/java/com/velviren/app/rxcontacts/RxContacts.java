/*
 * Reads the device's contacts from the ContactsContract Data table and merges its rows into one
 * RxContact per contact id. The static fetch wraps the work in a Single, so the query runs only
 * when it is subscribed. The private fetch walks the cursor once. For each row it records the raw
 * fields, maps name, phone or email by MIME type, copies the columns every row shares, and looks
 * up a birthday. Any exception ends the work with an empty list instead of an error.
 */
package com.velviren.app.rxcontacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.annotation.NonNull;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Triple;

public class RxContacts {

    /**
     * Used both for the main Data query and for the birthday lookup made on every row.
     */
    private final ContentResolver resolver;

    public static Single<List<RxContact>> fetch(@NonNull final Context context) {
        // fromCallable defers creating the instance and running the query until subscription, so
        // each subscription runs a fresh query.
        return Single.fromCallable(() -> new RxContacts(context).fetch());
    }

    private RxContacts(@NonNull final Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * DATA1 to DATA3 change meaning with the row's MIME type. DATA1 is the number on phone rows
     * and the address on email rows. DATA2 and DATA3 are the given and family names on
     * structured-name rows.
     */
    private static final String[] PROJECTION = new String[]{
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Data.DATA1,
            ContactsContract.Data.DATA2,
            ContactsContract.Data.DATA3,
            ContactsContract.Data.STARRED,
            ContactsContract.Data.PHOTO_URI,
            ContactsContract.Data.PHOTO_THUMBNAIL_URI,
            ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.IN_VISIBLE_GROUP
    };

    private List<RxContact> fetch() {
        // Keyed by contact id because one contact spans many Data rows, all of which must land on
        // the same RxContact.
        HashMap<Long, RxContact> contactsHashMap = new HashMap<>();
        try {
            final Cursor cursor = createCursor();
            // getColumnIndex returns -1 for a missing column; every column read here is listed in
            // PROJECTION.
            final int contactIdIndex = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
            final int inVisibleGroupIndex = cursor.getColumnIndex(ContactsContract.Data.IN_VISIBLE_GROUP);
            final int displayNameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            final int givenNameIndex = cursor.getColumnIndex(ContactsContract.Data.DATA2);
            final int familyNameIndex = cursor.getColumnIndex(ContactsContract.Data.DATA3);
            final int starredIndex = cursor.getColumnIndex(ContactsContract.Data.STARRED);
            final int photoUriIndex = cursor.getColumnIndex(ContactsContract.Data.PHOTO_URI);
            final int photoThumbnailUriIndex = cursor.getColumnIndex(ContactsContract.Data.PHOTO_THUMBNAIL_URI);
            final int mimeTypeIndex = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
            final int dataIndex = cursor.getColumnIndex(ContactsContract.Data.DATA1);
            // Each iteration is one Data row. A contact with a name row, two phone rows and one
            // email row passes through four times, updating the same RxContact.
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(contactIdIndex);
                RxContact contact = contactsHashMap.get(id);
                // The first row seen for an id creates the contact; later rows reuse it.
                if (contact == null) {
                    contact = new RxContact(id);
                    contactsHashMap.put(id, contact);
                }
                /**
                 * SAVE ALL CONTACTS RAW DATA
                 */
                contact.getAllFields().add(RxContactsKt.getAllFields(cursor));
                /**
                 * MAP ALL IMPORTANT FIELDS
                 */
                switch (cursor.getString(mimeTypeIndex)) {
                    // Rows of other MIME types skip the type-specific mapping. A null MIME type
                    // makes the switch throw, and the catch below then empties the whole result.
                    case CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                        ColumnMapper.mapFamilyName(cursor, contact, familyNameIndex);
                        ColumnMapper.mapGivenName(cursor, contact, givenNameIndex);
                        break;
                    case CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                        ColumnMapper.mapPhoneNumber(cursor, contact, dataIndex);
                        break;
                    case CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                        ColumnMapper.mapEmail(cursor, contact, dataIndex);
                        break;
                }
                // These columns exist on every Data row, so they are mapped whatever the MIME
                // type.
                ColumnMapper.mapInVisibleGroup(cursor, contact, inVisibleGroupIndex);
                ColumnMapper.mapDisplayName(cursor, contact, displayNameIndex);
                ColumnMapper.mapStarred(cursor, contact, starredIndex);
                ColumnMapper.mapPhoto(cursor, contact, photoUriIndex);
                ColumnMapper.mapThumbnail(cursor, contact, photoThumbnailUriIndex);
                /**
                 * SAVE CONTACT BIRTHDATE
                 */
                Triple<String, String, String> data = RxContactsKt.getContactsBirthdays(id, resolver);
                // The birthday is queried once per Data row, not once per contact, so a four-row
                // contact is looked up four times. A null result leaves the date fields unchanged.
                if (data != null) {
                    contact.setYear(data.getFirst());
                    contact.setMonth(data.getSecond());
                    contact.setDay(data.getThird());

                }
            }
            cursor.close();
            // The list's order follows HashMap iteration, not the CONTACT_ID sort of the query.
            return new ArrayList<>(contactsHashMap.values());
        } catch (Exception e) {
            // A null cursor from query fails at the first getColumnIndex call and lands here too.
            // Subscribers then receive an empty list and cannot tell a failure from having no
            // contacts.
            return new ArrayList<>();
        }
    }

    /**
     * Selects every Data row with no filter, sorted by CONTACT_ID, returning only the PROJECTION
     * columns.
     */
    private Cursor createCursor() {
        return resolver.query(
                ContactsContract.Data.CONTENT_URI,
                PROJECTION,
                null,
                null,
                ContactsContract.Data.CONTACT_ID);
    }
}
