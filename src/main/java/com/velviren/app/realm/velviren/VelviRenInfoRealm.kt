/*
 * Stores one person's info as a Realm row keyed by velvirenId, built either from all-default
 * values or from a GetVelviRenInfo.Response. The secondary constructor copies each scalar field
 * directly, while the nested groups and events pass through companion helpers that wrap each
 * response item in a new Group or Event and collect them into fresh RealmLists.
 */
package com.velviren.app.realm.velviren

import com.velviren.app.network.reqres.velviren.GetVelviRenInfo
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, which Realm
 * needs for its model classes, and the class is open so Realm can subclass it.
 */
open class VelviRenInfoRealm constructor(
    @PrimaryKey
    var velvirenId: String="",
    var firstname:String="",
    var lastname:String="",
    var phonenumber:String?=null,
    var ccode: String? = null,
    var formatted: String? = null,
    var pic: String? = null,
    var groups: RealmList<Group> = RealmList(),
    var events: RealmList<Event> = RealmList(),
    var ismyuser:Boolean=false,
    var member:String="",
    var userid: String? = null,
    var sourceuserid: String? = null,
    var sourceFirstName: String="",
    var sourceLastName: String=""
) : RealmObject() {

    /**
     * Only groups and events are converted rather than assigned, since the response's lists are
     * mapped item by item into RealmLists.
     */
    constructor(velviRenInfo: GetVelviRenInfo.Response) : this(
        velvirenId =  velviRenInfo.velvirenId,
        firstname = velviRenInfo.firstname,
        lastname = velviRenInfo.lastname,
        phonenumber = velviRenInfo.phonenumber,
        ccode = velviRenInfo.ccode,
        formatted = velviRenInfo.formatted,
        pic = velviRenInfo.pic,
        groups = copyGroups(velviRenInfo),
        events = copyEvents(velviRenInfo),
        ismyuser = velviRenInfo.ismyuser,
        member = velviRenInfo.member,
        userid = velviRenInfo.userid,
        sourceuserid =velviRenInfo.sourceuserid,
        sourceFirstName = velviRenInfo.sourceFirstName,
        sourceLastName = velviRenInfo.sourceLastName
    )

    companion object {

        // Must match the velvirenId property name, since queries filter by this string. It is
        // the primary key, so copyToRealmOrUpdate replaces a stored row with the same id.
        const val VELVIREN_ID = "velvirenId"

        // Builds a new unmanaged RealmList; an empty response list yields an empty RealmList.
        private fun copyGroups(velviRenInfo: GetVelviRenInfo.Response): RealmList<Group> {
            val groups = RealmList<Group>()
            groups.addAll(velviRenInfo.groups.map { item -> Group(item) })
            return groups
        }

        // Same conversion as copyGroups, wrapping each response event in an Event.
        private fun copyEvents(velviRenInfo: GetVelviRenInfo.Response): RealmList<Event> {
            val events = RealmList<Event>()
            events.addAll(velviRenInfo.events.map { item -> Event(item) })
            return events
        }
    }

}
