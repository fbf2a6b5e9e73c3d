/*
 * Exposes typed user and country settings kept in LocalStore. The user and the full country map
 * are stored as Gson JSON strings, the selected country list as a string set, and the default
 * country as plain text. Each getter re-reads and re-parses storage, so it returns a new object
 * every time. Changing a returned object persists nothing until it is assigned back through the
 * setter.
 */
package com.velviren.app.localstore

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object VelviRenLocalStore {
    private val GSON = Gson()

    private const val KEY_USER = "KEY_USER"
    private const val DEFAULT_COUNTRY_CODE = "defaultCountryCode"
    private const val KEY_COUNTRY_CODES = "key_country_codes"
    private const val KEY_ALL_COUNTRIES = "key_all_country_codes"

    var user: UserData
        get() {
            val userJson = LocalStore.getString(KEY_USER)
            // A saved user is told apart from a missing one only by the LocalStore sentinel
            // string, so an empty UserData comes back when nothing has been saved.
            return if (userJson == LocalStore.DEFAULT_VALUE) {
                UserData()
            } else {
                GSON.fromJson<UserData>(userJson, UserData::class.java)
            }
        }
        set(value) {
            LocalStore.putString(KEY_USER, GSON.toJson(value))
        }

    var defaultCountryCode: String
        get() = LocalStore.getString(DEFAULT_COUNTRY_CODE, "United States")
        set(value) {
            LocalStore.putString(DEFAULT_COUNTRY_CODE, value)
        }

    var countryCodes: List<String>
        get() = LocalStore.getStringSet(KEY_COUNTRY_CODES).toList()
        set(value) {
            // Turning the list into a set drops duplicates and any ordering, so reading it back
            // may give a different order.
            LocalStore.putStringSet(KEY_COUNTRY_CODES, value.toSet())
        }

    var allCountryCodes: Map<String, String>
        get() {
            val countryCodesJson = LocalStore.getString(KEY_ALL_COUNTRIES)
            return if (countryCodesJson == LocalStore.DEFAULT_VALUE) {
                HashMap<String, String>()
            } else {
                val mapType = object : TypeToken<Map<String, String>>() {}.type
                GSON.fromJson(countryCodesJson, mapType)
            }
        }
        set(value) {
            LocalStore.putString(KEY_ALL_COUNTRIES, GSON.toJson(value))
        }
}
