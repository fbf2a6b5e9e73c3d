/*
 * Serializable base for responses that holds a status of any type and a version, and checks
 * success against one fixed status string.
 */
package com.velviren.app.network.reqres.base

import java.io.Serializable

open class BaseResponse(
    val status: Any = STATUS_OK,
    val version: String = ""
) : Serializable {

    fun getStringStatus() = status.toString()

    /**
     * The default status equals the constant, so a response built without a status reports ok.
     */
    fun isOk() = status == STATUS_OK

    companion object {
        private const val STATUS_OK = "STATUSOK"
    }

}
