package com.velviren.app.data

import com.velviren.app.network.reqres.group.DeleteGroup
import com.velviren.app.network.reqres.group.EditGroup
import com.velviren.app.network.reqres.group.EditGroupAdmin
import io.reactivex.Single

interface VelviRenRepositoryGroup {
    /**
     * In the shown implementation, only newVelviRenIds are added; oldVelviRenIds appear only
     * in failure logs.
     */
    fun createGroup(groupName: String, oldVelviRenIds: List<String>, newVelviRenIds: Collection<String>): Single<Unit>
    fun deleteGroup(groupId: String): Single<DeleteGroup.Response>
    fun editGroup(groupId: String, groupName: String): Single<EditGroup.Response>
    fun removeGroupAdmin(groupId: String, userId: Int): Single<EditGroupAdmin.Response>
}
