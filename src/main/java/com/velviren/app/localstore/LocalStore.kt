/*
 * Wraps one private SharedPreferences file, opened through App.instance the first time this object
 * is accessed, and offers string and string-set reads and writes. Writes use apply(), so later
 * reads see them at once while the disk write finishes later.
 */
package com.velviren.app.localstore

import android.content.Context
import com.velviren.app.App

object LocalStore {
    private const val PREF_NAME = "velviren"

    private val sharedPref = App.instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun putString(key: String, value: String) {
        sharedPref.edit().putString(key, value).apply()
    }

    /**
     * Callers compare results against DEFAULT_VALUE to detect missing keys.
     */
    @JvmOverloads
    fun getString(key: String, def: String = DEFAULT_VALUE): String {
        return sharedPref.getString(key, def)!!
    }

    fun putStringSet(key: String, values: Set<String>) {
        sharedPref.edit().putStringSet(key, values).apply()
    }

    fun getStringSet(key: String): Set<String> {
        // A missing key yields a new empty set rather than null.
        return sharedPref.getStringSet(key, HashSet<String>())!!
    }

    const val DEFAULT_VALUE = "default_value"
}
