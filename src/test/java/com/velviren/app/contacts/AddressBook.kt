/*
 * Backs the contacts authority with one in-memory SQLite table. query hands the projection,
 * selection, arguments and sort straight to SQLite, so the app's Data queries run as plain SQL
 * against it. add writes one name row, one row per phone and an optional birthday row for a
 * contact, and install registers the provider for the test.
 */
package com.velviren.app.contacts

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Event
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import org.robolectric.Robolectric

/**
 * Test data: a phone's address book under the authority "com.android.contacts", one row per datum
 * in the Data table's columns, answering the Data queries the app makes.
 */
class AddressBook : ContentProvider() {
    private val db = SQLiteDatabase.create(null).apply {
        // Unset starred and in_visible_group default to 0 and 1, so added rows are unstarred and
        // visible.
        execSQL("CREATE TABLE data (contact_id INTEGER, display_name TEXT, data1 TEXT, data2 TEXT, data3 TEXT, " +
                "starred INTEGER DEFAULT 0, photo_uri TEXT, photo_thumb_uri TEXT, mimetype TEXT, in_visible_group INTEGER DEFAULT 1)")
    }

    override fun onCreate() = true

    /**
     * The uri is not looked at: every query reads the same table.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            db.query("data", projection, selection, args, null, null, sort)

    fun add(id: Long, first: String, last: String, vararg phones: String, birthday: String? = null) {
        // Values fill data1, data2, … in order. The name row puts the full name, given name and
        // family name in data1 to data3, and a phone row puts the number and TYPE_MOBILE in data1
        // and data2.
        fun row(mime: String, vararg data: String?) = insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
            put("contact_id", id); put("display_name", "$first $last"); put("mimetype", mime)
            data.forEachIndexed { i, v -> put("data${i + 1}", v) }
        })
        row(StructuredName.CONTENT_ITEM_TYPE, "$first $last", first, last)
        phones.forEach { row(Phone.CONTENT_ITEM_TYPE, it, Phone.TYPE_MOBILE.toString()) }
        if (birthday != null) row(Event.CONTENT_ITEM_TYPE, birthday, Event.TYPE_BIRTHDAY.toString())
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        db.insert("data", null, values)
        return uri
    }

    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    companion object {
        fun install(): AddressBook = Robolectric.setupContentProvider(AddressBook::class.java, ContactsContract.AUTHORITY)
    }
}
