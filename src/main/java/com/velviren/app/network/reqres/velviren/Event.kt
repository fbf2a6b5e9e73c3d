/*
 * Holds one serializable event, built from defaults or a stored Realm record, and turns it into a
 * RepoEvent, an OptionalYearDate or a display string. The date is kept as separate year, month and
 * day strings, with year optional.
 */
package com.velviren.app.network.reqres.velviren

import com.velviren.app.data.velviren.model.RepoEvent
import com.velviren.app.realm.velviren.Event as RealmEvent
import com.velviren.app.ui.event.createevent.view.middleview.model.OptionalYearDate
import com.velviren.app.util.EventType
import java.io.Serializable
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

data class Event(

    val eventid: String = "",
    val eventtype: EventType = EventType.birthday,
    val nameOfEvent: String = "",

    val everlist: Set<String> = emptySet(),

    val year: String? = null,
    val month: String = "",
    val day: String = "",

    val isRecurring: Boolean = false,
    val editable: Boolean = false
) : Serializable {
    /**
     * Throws IllegalArgumentException if the stored eventType text does not match an EventType
     * constant name.
     */
    constructor(realm: RealmEvent) : this(
        realm.eventId,
        EventType.valueOf(realm.eventType),
        realm.nameOfEvent,
        realm.everListSet,
        realm.year,
        realm.month,
        realm.day,
        realm.isRecurring,
        realm.editable
    )

    fun toRepoEvent(): RepoEvent {
        return RepoEvent(
            eventid,
            nameOfEvent,
            nameOfEvent,
            eventtype,
            year,
            month,
            day,
            isRecurring,
            everlist
        )
    }

    fun getOptionalYearDate(): OptionalYearDate {
        return OptionalYearDate(
            year,
            month,
            day
        )
    }

    /**
     * Picks the pattern by whether year is null or empty; month and day must parse as integers
     * forming a valid date, or toInt or LocalDate throws. For example, year "1990", month "3" and
     * day "7" print "07 March 1990" in an English locale.
     */
    fun getPrettyDate(): String {
        return if (year.isNullOrEmpty()) {
            // Placeholder leap year so that any day/month pair is a valid date
            NO_YEAR_FORMATTER.print(LocalDate(2000, month.toInt(), day.toInt()))
        } else {
            FORMATTER.print(LocalDate(year.toInt(), month.toInt(), day.toInt()))
        }
    }

    companion object {
        private val FORMATTER = DateTimeFormat.forPattern("dd MMMM yyyy")
        private val NO_YEAR_FORMATTER = DateTimeFormat.forPattern("dd MMMM")
    }
}
