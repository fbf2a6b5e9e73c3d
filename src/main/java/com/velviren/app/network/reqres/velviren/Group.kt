/*
 * Holds a group id and name under the "groupid" and "groupname" JSON keys; the secondary
 * constructor copies both from a stored realm Group.
 */
package com.velviren.app.network.reqres.velviren

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Group(
    @SerializedName("groupid")
    var groupId: String = "",
    @SerializedName("groupname")
    var groupName: String = ""
) : Serializable {
    constructor(realm: com.velviren.app.realm.velviren.Group) : this(
        groupId = realm.groupId,
        groupName = realm.groupName
    )
}
