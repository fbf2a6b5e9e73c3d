/*
 * Implements the group contract by forwarding each call to VelviRenApi, wrapping the arguments in
 * request objects where the API needs them. Creating a group chains two steps: the single-name
 * create yields the new group id, and that id then drives a batch of member additions. leaveGroup,
 * addMultipleToGroup, deleteFromGroup, addGroupAdmin and the one-argument createGroup are
 * reachable only through this object, not through the interface.
 */
package com.velviren.app.data

import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.group.DeleteFromGroup
import com.velviren.app.network.reqres.group.DeleteGroup
import com.velviren.app.network.reqres.group.EditGroup
import com.velviren.app.network.reqres.group.EditGroupAdmin
import com.velviren.app.network.reqres.group.LeaveGroup
import com.velviren.app.util.log
import io.reactivex.Observable
import io.reactivex.Single

object VelviRenRepositoryGroupImpl : VelviRenRepositoryGroup {

    override fun createGroup(
            groupName: String,
            oldVelviRenIds: List<String>,
            newVelviRenIds: Collection<String>
    ): Single<Unit> {
        // A failed create, including the name-length check below, errors the whole Single, so no
        // additions are attempted. Otherwise the emitted group id is passed on to the additions.
        return createGroup(groupName).flatMap {
            addMultipleToGroup(it, oldVelviRenIds, newVelviRenIds)
        }
    }

    fun leaveGroup(
            groupId: String
    ): Single<LeaveGroup.Response> = VelviRenApi.leaveGroup(groupId)

    /**
     * Adds run concurrently via flatMapSingle, so their order isn't kept, and the result succeeds
     * even if every add fails. An empty newVelviRenIds completes at once.
     */
    fun addMultipleToGroup(groupId: String, oldVelviRenIds: List<String>, newVelviRenIds: Collection<String>): Single<Unit> =
            Observable
                    .fromIterable<String>(newVelviRenIds)
                    .flatMapSingle { newVelviRenId ->
                        VelviRenApi
                                .addToGroup(groupId, newVelviRenId)
                                .map {  }
                                // a failed addition is only logged so the remaining ones still go through
                                .onErrorResumeNext {
                                    // The message lists the whole batch of old and new ids, not
                                    // just the one that failed, and keeps the original error as
                                    // the cause.
                                    log(AddVelviRenException(
                                            "old everminders: ${oldVelviRenIds.joinToString(", ")}; " +
                                                    "new everminders: ${newVelviRenIds.joinToString(", ")}",
                                            it
                                    ))
                                    // Emitting Unit here turns the failure into a normal item, so
                                    // toList still receives one entry per id and completes.
                                    Single.just(Unit)
                                }
                    }
                    .toList()
                    .map {  }

    fun deleteFromGroup(
            groupId: String,
            velvirenId: String
    ): Single<DeleteFromGroup.Response> = VelviRenApi.deleteFromGroup(groupId, velvirenId)

    override fun deleteGroup(groupId: String): Single<DeleteGroup.Response> =
            VelviRenApi.deleteGroup(DeleteGroup.Request(groupId))

    /**
     * EditGroup.Request takes the name first and the id second, the reverse of this method's
     * parameter order.
     */
    override fun editGroup(
            groupId: String,
            groupName: String
    ): Single<EditGroup.Response> = VelviRenApi.editGroup(EditGroup.Request(groupName, groupId))

    fun addGroupAdmin(
            groupId: String,
            userId: Int
    ): Single<EditGroupAdmin.Response> = VelviRenApi.addGroupAdmin(groupId, userId)

    override fun removeGroupAdmin(
            groupId: String,
            userId: Int
    ): Single<EditGroupAdmin.Response> = VelviRenApi.removeGroupAdmin(groupId, userId)

    fun createGroup(groupName: String): Single<String> =
            VelviRenApi.createGroup(groupName)
                    // name length errors arrive in the status string of a successful response
                    .doOnSuccess {
                        // Either marker in the status makes the Single fail with
                        // CreateGroupException carrying the full status text, so the groupId
                        // mapping below never runs. Any other status passes through, and its
                        // groupId is returned unchecked.
                        if (it.getStringStatus().contains("groupname-min-3") || it.getStringStatus().contains("groupname-max-30")) {
                            throw CreateGroupException(it.getStringStatus())
                        }
                    }
                    .map { it.groupId }

    /**
     * Both exceptions are private, so callers outside this object can only match them as plain
     * Exception.
     */
    private class CreateGroupException(message: String) : Exception(message)
    private class AddVelviRenException(message: String, throwable: Throwable) : Exception(message, throwable)
}
