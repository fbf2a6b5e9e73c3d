/*
 * Groups the shapes used to send contacts: one request wraps a SendContactsBody, another carries
 * only a permission status, and the response adds contact results to BaseResponse's status and
 * version. Each result is Parcelable, exposes member through MemberData, and converts to a Realm
 * record with toRealm.
 */
package com.velviren.app.network.reqres.contacts

import android.os.Parcelable
import com.velviren.app.data.MemberData
import com.velviren.app.network.reqres.base.BaseRequest
import com.velviren.app.network.reqres.base.BaseResponse
import com.velviren.app.realm.contact.ContactResponseRealm
import kotlinx.android.parcel.Parcelize

class SendContacts {

    data class Request(
        val sendContactsBody: SendContactsBody
    ) : BaseRequest

    class PermissionsRequest (internal var status: String) : BaseRequest

    class Response : BaseResponse() {

        /**
         * Defaults to an empty list, so a response without contacts can still be iterated.
         */
        var contacts: List<ContactResponse> = emptyList()

        @Parcelize
        data class ContactResponse(
            var contactid: String = "",
            var phonenumber: String = "",
            var ccode: String = "",
            var phone: String = "",
            var formatted: String = "",
            override var member: String = "",
            var myeverminder: Boolean = false,
            var everminderid: String? = null,
            var nextstep: String = ""
        ) : MemberData, Parcelable {

            fun toRealm() : ContactResponseRealm {
                // Arguments are passed by position, so their order must match the
                // ContactResponseRealm constructor.
                return ContactResponseRealm(contactid, phonenumber, ccode, phone, formatted, member, myeverminder, everminderid, nextstep)
            }
        }

    }
}
