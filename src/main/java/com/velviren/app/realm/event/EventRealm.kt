package com.velviren.app.realm.event

import com.velviren.app.network.reqres.event.GetEvent
import com.velviren.app.network.reqres.event.GetEvents
import com.velviren.app.realm.RealmPair
import com.velviren.app.util.toRealm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Realm container for the GetEvents.Event and GetEvent.Event
 */
open class EventRealm(
        // Id of the Event
        @PrimaryKey var eventid: String = "",
        // Name of the person that has the event
        var name: String = "",
        // Use this if 'name' field isn't descriptive enough
        var nameOfEvent: String = "",
        // Event type
        var eventtype: String = "",
        // Month
        var month: String = "",
        // Day
        var day: String = "",
        // Year, optional
        var year: String ?= null,
        // True indicates that it repeats periodically
        var recurring: Boolean = false,
        // Array of targetids
        var everlist: RealmList<String> = RealmList(),
        // Name of the contacts targeted
        var names: RealmList<String> = RealmList(),
        // The day of the week || may be empty
        var dayOfWeek: String = "",
        // Pictures associated with this event
        var pics: RealmList<RealmPair> = RealmList(),
        // Indicates if the event can be edited/deleted
        var editable: Boolean = false
) : RealmObject() {

    companion object {
        /**
         * Must equal the name of the eventid property, which is the primary key, so queries and
         * lookups by this constant keep working after a rename.
         */
        const val EVENT_ID = "eventid"
    }

    /**
     * eventtype is stored as its toString() text, and lists are converted with toRealm so Realm
     * can persist them.
     */
    constructor(event: GetEvents.Event) : this(
            event.eventid,
            event.name,
            event.nameOfEvent,
            event.eventtype.toString(),
            event.month,
            event.day,
            event.year,
            event.recurring,
            event.everlist.toRealm(),
            event.names.toRealm(),
            event.dayOfWeek,
            event.pics.toRealm(),
            event.editable)

    /**
     * nameOfEvent fills both name and nameOfEvent. Recurring, dayOfWeek and pics are not taken
     * from this event, so they are always false, empty and empty.
     */
    constructor(event: GetEvent.Event) : this(
            event.eventid,
            event.nameOfEvent,
            event.nameOfEvent,
            event.eventtype.toString(),
            event.month,
            event.day,
            event.year,
            false,
            event.everlist.toRealm(),
            event.names.toRealm(),
            "",
            RealmList(),
            event.editable)
}
