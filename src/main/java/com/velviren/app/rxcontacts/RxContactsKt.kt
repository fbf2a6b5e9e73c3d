/*
 * Reads contact data from Android cursors: one helper maps each column of the current row by name,
 * using its reported type, and the other splits a contact's birthday start date into an optional
 * year, month and day.
 */
package com.velviren.app.rxcontacts

import android.content.ContentResolver
import android.database.Cursor
import android.provider.ContactsContract

import com.velviren.app.MyCrashlytics

object RxContactsKt {

    @JvmStatic
    fun getAllFields(cursor: Cursor): Map<String, Any?> {
        val data = mutableMapOf<String, Any?>()

        for (i in 0 until cursor.columnCount) {
            val columnName: String = cursor.getColumnName(i)
            val columnType: Int = cursor.getType(i)

            // Column types outside the five Cursor constants are logged and stored as a
            // descriptive string instead of failing.
            val value = when (columnType) {
                Cursor.FIELD_TYPE_NULL -> null
                Cursor.FIELD_TYPE_FLOAT -> cursor.getFloat(i)
                Cursor.FIELD_TYPE_INTEGER -> cursor.getInt(i)
                Cursor.FIELD_TYPE_STRING -> cursor.getString(i)
                Cursor.FIELD_TYPE_BLOB -> cursor.getBlob(i)
                else -> {
                    MyCrashlytics.logException(UnknownColumnTypeException("name: $columnType"))
                    "unknown data type: $columnType"
                }
            }

            data[columnName] = value
        }

        return data
    }

    @JvmStatic
    fun getContactsBirthdays(contactId: Long, resolver: ContentResolver): Triple<String?, String, String>? {
        // The birthday MIME type is bound as a selection argument, while the event type and
        // contact id are inlined into the selection text.
        val cursor = resolver.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf(ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Event.START_DATE),
                ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY +
                        " AND " + ContactsContract.Data.CONTACT_ID + " = " + contactId,
                arrayOf(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE), null)

        var information: String? = null

        cursor!!.use {
            val columnIndex: Int = it.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)
            // If several birthday rows match, the last one read wins.
            while (it.moveToNext())
                information = it.getString(columnIndex)
        }

        return information?.let { info ->
            try {
                // takeLast(3) keeps the final three dash parts: "1990-03-07" gives 1990, 03, 07,
                // while "--03-07" gives an empty year, then 03 and 07.
                val data = info.split("-").takeLast(3)
                // An empty first part means no year was given
                Triple(
                        data[0].let { if (it.isNotEmpty()) it else null },
                        data[1],
                        data[2]
                )
            } catch (e: Exception) {
                // Fewer than three parts makes the indexing throw; the failure is logged and null
                // returned.
                MyCrashlytics.logException(BirthdayException(info, e))
                null
            }
        }
    }

    class UnknownColumnTypeException(message: String) : Exception(message)

    private class BirthdayException(message: String, innerException: Exception) : Exception(message, innerException)
}
