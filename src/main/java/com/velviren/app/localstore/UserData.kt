/*
 * Holds a user's serial id, code and id; all three are mutable and empty by default.
 */
package com.velviren.app.localstore

data class UserData(
    var serialId: String = "",
    var userCode: String = "",
    var userId: String = ""
)
