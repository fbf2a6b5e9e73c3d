/*
 * Persists one group with its members and events in Realm, built from a fetched network group
 * whose member and event lists are converted element by element into Realm objects.
 */
package com.velviren.app.realm.group

import com.velviren.app.network.reqres.event.GetEvents
import com.velviren.app.network.reqres.group.GetGroups
import com.velviren.app.realm.event.EventRealm

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class GroupRealm(
    @PrimaryKey
    var groupid: String = "",
    var groupname: String = "",
    var groupmembers: RealmList<Member> = RealmList(),
    var groupEvents: RealmList<EventRealm> = RealmList()
    ): RealmObject() {
    constructor(group: GetGroups.Response.Group): this(
        groupid = group.groupid,
        groupname = group.groupname,
        groupmembers = copy(group.groupmembers),
        groupEvents = copyEvents(group.groupEvents)
    )

    companion object {
        // Builds a new RealmList that keeps the source order.
        private fun copy(groupmembers: List<GetGroups.Response.Member>):RealmList<Member>
            = RealmList<Member>().apply { addAll(groupmembers.map { Member(it) }) }
        private fun copyEvents(groupEvents: List<GetEvents.Event>):RealmList<EventRealm>
                = RealmList<EventRealm>().apply { addAll(groupEvents.map { EventRealm(it) }) }
    }
}
