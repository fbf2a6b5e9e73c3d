/*
 * Realm-persisted form of a contact, keyed by contactId, holding names, birth date parts, phone
 * and email lists, pictures and an optional response record. The secondary constructor builds it
 * from the app-level Contact model.
 */
package com.velviren.app.realm.contact

import com.velviren.app.data.model.Contact
import com.velviren.app.util.toRealm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ContactRealm(
    @PrimaryKey var contactId: String = "",
    var displayName: String = "",
    var firstName: String? = null,
    var lastName: String? = null,

    var year: String? = null,
    var month: String? = null,
    var day: String? = null,

    var phoneNumbers: RealmList<String> = RealmList(),
    var emails: RealmList<String> = RealmList(),

    var picUri: String? = null,
    var thumbnail: String? = null,

    var response: ContactResponseRealm? = null
) : RealmObject() {
    /**
     * Arguments follow the primary constructor's order; the phone and email lists and the response
     * are converted with toRealm, and a missing response stays null.
     */
    constructor(contact: Contact) : this(
        contact.contactId,
        contact.displayName,
        contact.firstName,
        contact.lastName,
        contact.year,
        contact.month,
        contact.day,
        phoneNumbers = contact.phoneNumbers.toRealm(),
        emails = contact.emails.toRealm(),
        contact.picUri,
        contact.thumbnail,
        contact.response?.toRealm()
    )
}
