/*
 * Stores a contact response from the network as a Realm object and turns it back into the model.
 * The secondary constructor copies each of the nine fields from a ContactResponse, and toModel
 * builds a new ContactResponse from the stored fields, so the two stay matched field for field.
 */
package com.velviren.app.realm.contact

import com.velviren.app.network.reqres.contacts.SendContacts.Response.ContactResponse
import io.realm.RealmObject

/**
 * Realm container for the SendContacts.Response.ContactResponse
 */
open class ContactResponseRealm(
        var contactid: String = "",
        var phonenumber: String = "",
        var ccode: String = "",
        var phone: String = "",
        var formatted: String = "",
        var member: String = "",
        var myeverminder: Boolean = false,
        var everminderid: String? = null,
        var nextstep: String = ""
) : RealmObject() {
    /**
     * Arguments are passed by position, so their order must match the primary constructor's
     * parameter order. Reordering it would silently swap String values, since most fields share
     * that type.
     */
    constructor(contactResponse: ContactResponse) : this(
            contactResponse.contactid,
            contactResponse.phonenumber,
            contactResponse.ccode,
            contactResponse.phone,
            contactResponse.formatted,
            contactResponse.member,
            contactResponse.myeverminder,
            contactResponse.everminderid,
            contactResponse.nextstep)

    fun toModel(): ContactResponse {
        // Named arguments keep this mapping correct whatever the parameter order of
        // ContactResponse, unlike the positional copy above.
        return ContactResponse(
                contactid = contactid,
                phonenumber = phonenumber,
                ccode = ccode,
                phone = phone,
                formatted = formatted,
                member = member,
                myeverminder = myeverminder,
                everminderid = everminderid,
                nextstep = nextstep)
    }
}
