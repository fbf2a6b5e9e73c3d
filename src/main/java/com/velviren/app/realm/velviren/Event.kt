/*
 * Event row stored in Realm and built from the network event model; every constructor argument has
 * a default so Realm can create instances without arguments.
 */
package com.velviren.app.realm.velviren

import com.velviren.app.util.toRealm
import io.realm.RealmList
import io.realm.RealmObject

open class Event(
    var eventId: String = "",
    var eventType: String = "",
    var name: String = "",
    var nameOfEvent: String = "",
    var everlist: RealmList<String> = RealmList(),
    var year: String? = null,
    var month: String = "",
    var day: String = "",
    var isRecurring: Boolean = false,
    var editable: Boolean = false
) : RealmObject() {

    /**
     * Both name and nameOfEvent take the network nameOfEvent value, and eventtype is stored as a
     * string.
     */
    constructor(event: com.velviren.app.network.reqres.velviren.Event) : this(
        eventId = event.eventid,
        eventType = event.eventtype.toString(),
        name = event.nameOfEvent,
        nameOfEvent = event.nameOfEvent,
        everlist = event.everlist.toRealm(),
        year = event.year,
        month = event.month,
        day = event.day,
        isRecurring = event.isRecurring,
        editable = event.editable
    )

    /**
     * With no backing field this is not stored; each read copies everlist into a new set, dropping
     * duplicates.
     */
    val everListSet: Set<String> get() = everlist.toSet()

}
