/*
 * Holds one contact's names, star flag, photo URIs, emails, phone numbers, raw field maps and
 * birthday parts.
 */
package com.velviren.app.rxcontacts

import android.net.Uri

data class RxContact @JvmOverloads constructor(
        val id: Long,
        var inVisibleGroup: Int = 0,
        var displayName: String? = null,
        var givenName: String? = null,
        var familyName: String? = null,
        var starred: Boolean = false,
        var photo: Uri? = null,
        var thumbnail: Uri? = null,
        val emails: MutableSet<String> = mutableSetOf(),
        val phoneNumbers: MutableSet<String> = mutableSetOf(),
        val allFields: List<Map<String, Any>> = mutableListOf(),
        var year: String? = null,
        var month: String? = null,
        var day: String? = null) {

    fun getContactId(): String = id.toString()

    /**
     * Drops null parts and pads each kept one to two characters: year null, month "3", day "7"
     * gives "03-07"; year "1990" stays unchanged.
     */
    val birthday: String
        get() = listOfNotNull(year, month, day)
                .joinToString("-") {
                    it.padStart(2, '0')
                }
}
