/*
 * Holds one contact as a parcelable value, built either from a stored Realm contact or from a
 * device contact paired with an optional server response. It provides the id and lowercase name
 * used for searching, and turns itself into the data needed to add an entry.
 */
package com.velviren.app.data.model

import android.os.Parcelable
import com.velviren.app.network.reqres.contacts.SendContacts
import com.velviren.app.realm.contact.ContactRealm
import com.velviren.app.rxcontacts.RxContact
import com.velviren.app.ui.common.Searchable
import com.velviren.app.ui.velviren.neweverminder.AddVelviRenData
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Contact(
    val contactId: String,
    val displayName: String,
    val firstName: String?,
    val lastName: String?,
    val year: String?,
    val month: String?,
    val day: String?,
    val phoneNumbers: Set<String>,
    val emails: Set<String>,
    val picUri: String?,
    val thumbnail: String?,
    val response: SendContacts.Response.ContactResponse?
) :
    Searchable,
    Parcelable {

    /**
     * Copies the Realm lists into new Sets, so later Realm changes do not reach this model and
     * duplicate numbers or emails collapse; a null response stays null.
     */
    constructor(contact: ContactRealm) :
        this(
            contact.contactId,
            contact.displayName,
            contact.firstName,
            contact.lastName,
            contact.year,
            contact.month,
            contact.day,
            contact.phoneNumbers.toSet(),
            contact.emails.toSet(),
            contact.picUri,
            contact.thumbnail,
            contact.response?.toModel()
        )

    /**
     * displayName!! throws if the device contact has no display name; the numeric id and photo
     * URIs become strings, and null URIs stay null.
     */
    constructor(
        rxContact: RxContact,
        contactResponse: SendContacts.Response.ContactResponse?
    ) : this(
        rxContact.id.toString(), rxContact.displayName!!, rxContact.givenName,
        rxContact.familyName, rxContact.year, rxContact.month, rxContact.day,
        rxContact.phoneNumbers, rxContact.emails,
        rxContact.photo?.toString(), rxContact.thumbnail?.toString(),
        contactResponse
    )

    // Non-empty first and last name joined by a space, or the display name when both are empty
    fun getFullName(): String {
        // For example, "Ann" and null give "Ann", while "" and null fall back to displayName.
        return listOf(firstName, lastName)
            .filter { !it.isNullOrEmpty() }
            .joinToString(" ")
            .takeIf { it.isNotEmpty() } ?: displayName
    }

    override fun getSearchId(): String {
        return contactId
    }

    override fun getSearchTerm(): String {
        // Lowercased with the default locale, so matching ignores case.
        return getFullName().toLowerCase()
    }

    /**
     * Country code and phone come only from the server response, so both are null when response is
     * null.
     */
    fun toAddVelviRenData(): AddVelviRenData {
        return AddVelviRenData(
            response?.ccode,
            response?.phone,
            firstName,
            lastName,
            contactId,
            picUri,
            thumbnail,
            year,
            month,
            day
        )
    }
}
