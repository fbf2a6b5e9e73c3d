/*
 * Wraps the default shared preferences in typed properties, each read and written under its own
 * key, with writes committed through asynchronous apply.
 */
package com.velviren.app

import android.preference.PreferenceManager
import org.joda.time.DateTime

object MyPreferences {
    private val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.instance)
    private val CONTACTS_HASH_CODE_KEY = "contactsHashCode"
    private val VERSION_KEY = "version"
    private val YEAR_KEY = "year"
    private val SHOW_CONTACTS_KEY = "showContacts2"
    private val SHOW_SHOWCASE_KEY = "showShowcase"

    var showContacts: DateTime?
        get() {
            val timeMillis = sharedPreferences.getLong(SHOW_CONTACTS_KEY, -1)
            // -1 marks an absent value, so a stored time of exactly -1 ms reads back as null.
            return if (timeMillis == -1L) {
                null
            } else {
                DateTime(timeMillis)
            }
        }
        set(value) {
            sharedPreferences.edit().apply {
                if (value != null) {
                    putLong(SHOW_CONTACTS_KEY, value.millis)
                } else {
                    // Clearing removes the key rather than storing -1, so the getter falls back to
                    // its default and reports null.
                    remove(SHOW_CONTACTS_KEY)
                }
            }.apply()
        }

    var showShowcase: Boolean
        get() = sharedPreferences.getBoolean(SHOW_SHOWCASE_KEY, true)
        set(value) {
            sharedPreferences.edit().putBoolean(SHOW_SHOWCASE_KEY, value).apply()
        }

    var version: String
        get() = sharedPreferences.getString(VERSION_KEY, "")!!
        set(value) {
            sharedPreferences.edit().putString(VERSION_KEY, value).apply()
        }

    var year: Boolean
        get() = sharedPreferences.getBoolean(YEAR_KEY, true)
        set(value) {
            sharedPreferences.edit().putBoolean(YEAR_KEY, value).apply()
        }

    var contactsHashCode: Int
        get() = sharedPreferences.getInt(CONTACTS_HASH_CODE_KEY, -1)
        set(value) {
            sharedPreferences.edit().putInt(CONTACTS_HASH_CODE_KEY, value).apply()
        }
}
