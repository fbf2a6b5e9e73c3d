/*
 * Describes what a group fetch returns and rebuilds those same serializable shapes from groups
 * stored in Realm. The GroupRealm constructor on Group maps its member and event lists item by
 * item, using the Realm-based constructors of Member and GetEvents.Event. Groups are searchable by
 * id and name.
 */
package com.velviren.app.network.reqres.group

import com.velviren.app.network.reqres.base.BaseRequest
import com.velviren.app.network.reqres.base.BaseResponse
import com.velviren.app.network.reqres.event.GetEvents
import com.velviren.app.realm.event.EventRealm
import com.velviren.app.realm.group.GroupRealm
import com.velviren.app.ui.common.Searchable
import io.realm.RealmList
import java.io.Serializable

class GetGroups {
    class Request : BaseRequest

    class Response(val groups: List<Group> = emptyList()) : BaseResponse() {
        data class Member(
                val firstname: String = "",
                val lastname: String = "",
                val everminderid: String = "",
                val userid: Int? = null,
                var isAdmin: Boolean = false,
                val pic: String? = null,
                var birthdate: Birthdate? = null
        ) : Serializable{
            /**
             * Copies a stored member. A birthdate is built only when one is stored, and a null
             * year becomes "" so all three Birthdate fields stay non-null.
             */
            constructor(groupmember: com.velviren.app.realm.group.Member) : this (
                    firstname = groupmember.firstName,
                    lastname = groupmember.lastName,
                    everminderid = groupmember.everminderid,
                    userid = groupmember.userid,
                    isAdmin = groupmember.isAdmin,
                    pic = groupmember.pic,
                    birthdate = groupmember.birthdate?.let { Birthdate(it.month, it.day, it.year?:"") }
            )

            data class Birthdate(var month: String = "", var day: String = "",
                                 var year: String = "") : Serializable

        }

        /**
         * Unlike the other fields, groupEvents has no default, so every caller must pass it.
         */
        data class Group(val groupid: String = "", val groupname: String = "", val groupmembers: List<Member> = emptyList(),
                         val groupEvents:List<GetEvents.Event>) : Serializable, Searchable {
            /**
             * The group id is the search identity, and the group name is the text that gets
             * matched.
             */
            override fun getSearchId(): String = groupid
            override fun getSearchTerm(): String = groupname

            companion object {
                /**
                 * Returns a new list in the RealmList's order. Each element is converted with
                 * Member's Realm-based constructor.
                 */
                private fun copy(groupmembers: RealmList<com.velviren.app.realm.group.Member>): List<Member> {
                    return groupmembers.map { Member(it) }
                }

                private fun copyEvents(groupEvents:RealmList<EventRealm>):List<GetEvents.Event>{
                    return groupEvents.map { GetEvents.Event(it) }
                }
            }
            /**
             * Both lists are copied eagerly into plain objects here.
             */
            constructor(realm: GroupRealm) : this (
                groupid = realm.groupid,
                groupname = realm.groupname,
                groupmembers = copy(realm.groupmembers),
                groupEvents=copyEvents(realm.groupEvents)
            )
        }

    }

}
