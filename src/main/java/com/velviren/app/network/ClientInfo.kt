/*
 * Builds key-value maps that describe this client, reading the current user from UserManager on
 * every access and caching nothing. clientInfoPreRegistrationMap holds the serial id and the fixed
 * API and client versions, and userInfo adds the user id and user code to those entries.
 */
package com.velviren.app.network

import com.velviren.app.UserManager

object ClientInfo {
    private const val CLIENT_VERSION = "clientversion"
    private const val API_VERSION = "apiversion"
    private const val SERIAL_ID = "serialid"
    private const val USER_ID = "userid"
    private const val USER_CODE = "usercode"

    val userInfo: Map<String, String>
        get() {
            // The map is copied into a mutable map so the user entries can be added without
            // changing the source map.
            val map = ClientInfo.clientInfoPreRegistrationMap.toMutableMap()
            map.putAll(
                mapOf(
                    USER_ID to userId,
                    USER_CODE to userCode
                )
            )
            return map
        }

    val clientInfoPreRegistrationMap: Map<String, String>
        get() = mapOf(
            SERIAL_ID to UserManager.user.serialId,
            API_VERSION to API_VERSION_VALUE,
            CLIENT_VERSION to CLIENT_VERSION_VALUE
        )

    private const val API_VERSION_VALUE = "0.1.0"

    private const val CLIENT_VERSION_VALUE = "1.2.1 a"

    val userId: String
        get() {
            return UserManager.user.userId
        }

    val userCode: String
        get() {
            return UserManager.user.userCode
        }

}
