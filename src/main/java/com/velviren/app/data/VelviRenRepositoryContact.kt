/*
 * Contact-side data access that forwards a phone number to the network API for analysis,
 * unchanged.
 */
package com.velviren.app.data

import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.contacts.AnalyzePhoneNumber
import io.reactivex.Single

object VelviRenRepositoryContact {
    fun analyzePhoneNumber(phoneNumber: String): Single<AnalyzePhoneNumber.Response> = VelviRenApi.analyzePhoneNumber(phoneNumber)
}
