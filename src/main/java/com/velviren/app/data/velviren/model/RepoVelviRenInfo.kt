/*
 * Holds one serializable person record with name, phone, birth date parts, groups and events, and
 * computes validation, membership and event lookups from those fields on each access.
 */
package com.velviren.app.data.velviren.model

import com.velviren.app.network.reqres.velviren.Event
import com.velviren.app.network.reqres.velviren.Group
import com.velviren.app.util.EventType
import com.velviren.app.util.ValidationUtil
import java.io.Serializable

data class RepoVelviRenInfo(
    var velvirenId: String,


    var firstName: String,
    var lastName: String,

    var phone: String?,
    var ccode: String?,
    var phoneFormatted: String?,
    var picUrl: String?,

    var year:String?,
    var month:String?,
    var day:String?,

    var groups: List<Group>,

    var events: List<Event>,

    val ismyuser: Boolean,

    val member: String,

    val userid: String?,
    val sourceuserid: String?,
    val sourceFirstName: String,
    val sourceLastName: String
) : Serializable {

    /**
     * Recomputed on every read from the current firstName and lastName, so it follows later
     * changes to those var fields.
     */
    val validationResult: ValidationUtil.PersonResult
        get() = ValidationUtil.personResult(firstName, lastName)

    fun isMember(): Boolean {
        // Exact, case-sensitive match; any other value, including "Member", gives false.
        return member=="member"
    }

    // null unless there is exactly one birthday event
    val birthday: Event?
        get() = events.singleOrNull { it.eventtype == EventType.birthday }

    /**
     * True when at least one anniversary event exists; unlike birthday, duplicates don't matter.
     */
    val hasAnniversary: Boolean
        get() = events.any { it.eventtype == EventType.anniversary }

}
