/*
 * Defines the request and response shapes for fetching events, plus the Event record the response
 * carries. An Event can be built from a stored EventRealm, which copies its realm lists and map
 * into plain Kotlin collections, and can be turned into a RepoEvent for the data layer.
 */
package com.velviren.app.network.reqres.event

import com.velviren.app.data.velviren.model.RepoEvent
import com.velviren.app.network.reqres.base.BaseRequest
import com.velviren.app.network.reqres.base.BaseResponse
import com.velviren.app.realm.event.EventRealm
import com.velviren.app.util.EventType
import com.velviren.app.util.toMap
import java.io.Serializable

class GetEvents {
    class Request : BaseRequest
    /**
     * events is an empty list when the response is built without arguments.
     */
    class Response(val events: List<Event> = emptyList()) : BaseResponse()

    data class Event(
            val eventid: String = "",
            val name: String = "",
            val nameOfEvent: String = "",
            val eventtype: EventType = EventType.birthday,
            val year: String? = null,
            val month: String = "",
            val day: String = "",
            val recurring: Boolean = false,
            val everlist: List<String> = emptyList(),
            val names: List<String> = emptyList(),
            val dayOfWeek: String = "",
            val pics: Map<String, String> = emptyMap(),
            val editable: Boolean = false
    ) : Serializable {

        /**
         * eventtype is converted with EventType.valueOf, so a stored string that matches no enum
         * constant throws IllegalArgumentException.
         */
        constructor(result: EventRealm) : this(
                result.eventid,
                result.name,
                result.nameOfEvent,
                EventType.valueOf(result.eventtype),
                result.year,
                result.month,
                result.day,
                result.recurring,
                result.everlist.toList(),
                result.names.toList(),
                result.dayOfWeek,
                result.pics.toMap(),
                result.editable
        )

        /**
         * Drops names, dayOfWeek, pics and editable, and converting everlist to a set collapses
         * duplicate entries.
         */
        fun toRepoEvent(): RepoEvent {
            return RepoEvent(eventid, name, nameOfEvent, eventtype,
                    year, month, day, recurring, everlist.toSet())
        }
    }
}
