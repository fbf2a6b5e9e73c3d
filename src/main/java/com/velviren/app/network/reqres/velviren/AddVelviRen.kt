/*
 * Pairs a Request of contact and split date fields, where only lastName is non-null, with a
 * Response extending BaseResponse.
 */
package com.velviren.app.network.reqres.velviren

import com.velviren.app.network.reqres.base.BaseRequest
import com.velviren.app.network.reqres.base.BaseResponse
import com.velviren.app.network.reqres.contacts.SendContacts

class AddVelviRen {
    class Request(
        val contactId: String?,
        val firstName: String?,
        val lastName: String,
        val countryCode: String?,
        val phoneNumber: String?,
        val year: String?,
        val month: String?,
        val day: String?
    ) : BaseRequest

    /**
     * Defaults let a missing field become null, an empty string or an empty list.
     */
    class Response(
        val sms: String? = null,
        val everminderid: String = "",
        val contacts: List<SendContacts.Response.ContactResponse> = emptyList()
    ) : BaseResponse()
}
