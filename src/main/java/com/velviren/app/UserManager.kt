/*
 * Reads and updates the locally stored user record. Each setter fetches VelviRenLocalStore.user,
 * changes one field and writes the whole record back, so the store stays the single holder of the
 * serial id, user code and user id.
 */
package com.velviren.app

import com.velviren.app.localstore.VelviRenLocalStore
import com.velviren.app.localstore.SerialIdGenerator
import com.velviren.app.localstore.UserData
import com.velviren.app.network.reqres.group.GetGroups

object UserManager {

    private val serialIdGenerator = SerialIdGenerator()

    private val currentUserId: String
        get() = user.userId

    val user: UserData
        get() = VelviRenLocalStore.user

    fun isSerialIdExist(): Boolean = VelviRenLocalStore.user.serialId.isNotEmpty()

    fun isUserLogin(): Boolean {
        val user = VelviRenLocalStore.user
        // A user counts as logged in only when both the id and the code are non-empty.
        return user.userId.isNotEmpty() && user.userCode.isNotEmpty()
    }

    fun setSerialId() {
        val serialId = serialIdGenerator.generateSerialId()
        val user = VelviRenLocalStore.user
        user.serialId = serialId
        saveUser(user)
    }

    fun setUserCode(userCode: String) {
        val user = VelviRenLocalStore.user
        user.userCode = userCode
        saveUser(user)
    }

    fun setUserId(userId: String) {
        val user = VelviRenLocalStore.user
        user.userId = userId
        saveUser(user)
    }

    private fun saveUser(userData: UserData) {
        VelviRenLocalStore.user = userData
    }

    fun isCurrentUserGroupAdmin(group: GetGroups.Response.Group): Boolean {
        return group.groupmembers.any { member ->
            val (_, _, _, userId, isAdmin) = member
            // The stored id is a string parsed to Int: with id "42", a member whose userId is 42
            // and isAdmin is true makes this return true.
            Integer.parseInt(currentUserId) == userId && isAdmin
        }
    }
}
