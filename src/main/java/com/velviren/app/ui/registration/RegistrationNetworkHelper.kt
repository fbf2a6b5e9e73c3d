/*
 * Collects registration data across the pages and turns it into API calls. Callers fill
 * personalData and birthday before startSendCellInfoRequest, and also verifyCode before
 * startRegistrationRequest. Both request methods force-unwrap those fields, so calling one too
 * early throws at call time, before any request is built. sendToken is independent of that state
 * and only logs failures.
 */
package com.velviren.app.ui.registration

import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.registartion.Register
import com.velviren.app.network.reqres.registartion.SendCellInfo
import com.velviren.app.util.log

import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

class RegistrationNetworkHelper {
    companion object {
        /**
         * Returns the subscription so the caller can dispose it; errors are logged and not passed
         * on.
         */
        fun sendToken(token: String): Disposable {
            return VelviRenApi.sendDeviceToken(token)
                    .subscribeBy(onError = { log(it) })

        }
    }

    var personalData: PersonalData? = null
    var birthday: Birthday? = null
    var verifyCode: String? = null

    /**
     * The hash is passed straight through to the API along with the personal data and birthday.
     */
    fun startSendCellInfoRequest(hash: String): Single<SendCellInfo.Response> = VelviRenApi.sendCellInfo(personalData!!, birthday!!, hash)

    fun startRegistrationRequest(): Single<Register.Response> = VelviRenApi.register(personalData!!, birthday!!, verifyCode!!)

    data class PersonalData(val firstName: String, val lastName: String, val phoneNumber: String, val cCode: String, val pic: String?)
    data class Birthday(val year: String, val month: String, val day: String)

    /**
     * Prefixes codes longer than one character, so "44" becomes "p44", while "1", an empty string
     * and null come back unchanged.
     */
    fun prepareCcode(ccode: String?): String? {
        return if (ccode != null && ccode.length > 1) {
            "p$ccode"
        } else {
            ccode
        }
    }
}
