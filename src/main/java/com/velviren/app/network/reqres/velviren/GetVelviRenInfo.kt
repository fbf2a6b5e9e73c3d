/*
 * Models a person's record with their groups and events as a BaseResponse and MemberData, and it
 * can be built field by field or copied from a stored VelviRenInfoRealm. Derived properties answer
 * questions about events and ownership from the held fields without storing anything extra.
 */
package com.velviren.app.network.reqres.velviren

import com.velviren.app.UserManager
import com.velviren.app.data.MemberData
import com.velviren.app.network.reqres.base.BaseResponse
import com.velviren.app.realm.velviren.VelviRenInfoRealm
import com.velviren.app.util.EventType

/**
 * Serves only as a namespace for the nested Response.
 */
class GetVelviRenInfo {
    /**
     * Missing text fields default to empty strings and lists to empty, so callers get empty values
     * rather than null for these.
     */
    data class Response(
            var velvirenId: String = "",
            val firstname: String = "",
            val lastname: String = "",
            val phonenumber: String? = null,
            val ccode: String? = null,
            val formatted: String? = null,
            val pic: String? = null,
            val groups: List<Group> = listOf(),
            val events: List<Event> = listOf(),
            val ismyuser: Boolean = false,
            override val member: String = "",
            val userid: String? = null,
            val sourceuserid: String? = null,
            val sourceFirstName: String = "",
            val sourceLastName: String = "") : BaseResponse(), MemberData {
        /**
         * Copies every field across and maps each stored group and event through Group(it) and
         * Event(it), so the Response holds new lists instead of the realm collections.
         */
        constructor(velviRenInfoRealm: VelviRenInfoRealm) : this(velvirenId = velviRenInfoRealm.velvirenId,
                firstname = velviRenInfoRealm.firstname,
                lastname = velviRenInfoRealm.lastname,
                phonenumber = velviRenInfoRealm.phonenumber,
                ccode = velviRenInfoRealm.ccode,
                formatted = velviRenInfoRealm.formatted,
                pic = velviRenInfoRealm.pic,
                groups = velviRenInfoRealm.groups.map { Group(it) },
                events = velviRenInfoRealm.events.map { Event(it) },
                ismyuser = velviRenInfoRealm.ismyuser,
                member = velviRenInfoRealm.member,
                userid = velviRenInfoRealm.userid,
                sourceuserid = velviRenInfoRealm.sourceuserid,
                sourceFirstName = velviRenInfoRealm.sourceFirstName,
                sourceLastName = velviRenInfoRealm.sourceLastName)

        // Null unless there is exactly one birthday event
        val birthday: Event?
            get() = events.singleOrNull { it.eventtype == EventType.birthday }

        /**
         * True for one or more anniversaries, unlike birthday, which needs exactly one.
         */
        val hasAnniversary: Boolean
            get() = events.any { it.eventtype == EventType.anniversary }

        /**
         * Compares against the current UserManager user on each read, so the result can change if
         * that user changes.
         */
        val belongsToMe: Boolean
            get() = sourceuserid == UserManager.user.userId
    }
}
