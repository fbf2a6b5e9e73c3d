/*
 * Stores one group member in Realm, copied field by field from the network member.
 */
package com.velviren.app.realm.group

import com.velviren.app.network.reqres.group.GetGroups

import io.realm.RealmObject

open class Member(
    var firstName: String = "",
    var lastName: String = "",
    var everminderid: String = "",
    var userid: Int? = null,
    var isAdmin: Boolean = false,
    var pic: String? = null,
    var birthdate: Birthdate? = null
): RealmObject() {
    constructor(groupmember: GetGroups.Response.Member): this(
        firstName = groupmember.firstname,
        lastName = groupmember.lastname,
        everminderid = groupmember.everminderid,
        userid = groupmember.userid,
        isAdmin = groupmember.isAdmin,
        pic = groupmember.pic,
        birthdate = groupmember.birthdate?.let {
            // A missing birthdate stays null; otherwise a new Birthdate copies the month, day and
            // year, and a null year stays null.
            Birthdate(
                month = it.month,
                day = it.day,
                year = it.year
            )
        }
    )
}
