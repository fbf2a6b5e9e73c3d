/*
 * Holds a serializable event's date parts as strings and renders them as a readable date, leaving
 * the year out when none is set.
 */
package com.velviren.app.data.velviren.model

import com.velviren.app.ui.event.createevent.view.middleview.model.OptionalYearDate
import com.velviren.app.util.EventType

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

import java.io.Serializable

class RepoEvent(
    var id: String,
    var name: String,
    var nameOfEvent: String,
    var type: EventType,
    var year: String?,
    var month: String,
    var day: String,
    var recurring: Boolean,
    var evermindersIds: Set<String>
) : Serializable {

  companion object {

    /**
     * For year "2021", month "3" and day "5" this prints 05 March 2021, with month names in the
     * default locale.
     */
    private val FORMATTER: DateTimeFormatter = DateTimeFormat.forPattern("dd MMMM yyyy")
    private val NO_YEAR_FORMATTER: DateTimeFormatter = DateTimeFormat.forPattern("dd MMMM")
  }

  val optionalYearDate: OptionalYearDate get() = OptionalYearDate(year, month, day)

  fun getPrettyDate(): String {
    return if (year == null || year!!.isEmpty()) {
      // 2000 is a leap year, so 29 February is still a valid date here
      NO_YEAR_FORMATTER.print(LocalDate(2000, month.toInt(), day.toInt()))
    } else {
      // toInt throws NumberFormatException on non-numeric parts, and LocalDate rejects
      // out-of-range values such as month 13.
      FORMATTER.print(LocalDate(year!!.toInt(), month.toInt(), day.toInt()))
    }
  }
}
