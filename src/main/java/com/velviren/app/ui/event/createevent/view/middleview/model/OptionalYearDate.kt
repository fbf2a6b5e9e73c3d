/*
 * A date held as strings with an optional year. The Calendar constructor always sets the year and
 * shifts the zero-based month, so 0 becomes "1".
 */
package com.velviren.app.ui.event.createevent.view.middleview.model

import java.util.Calendar

data class OptionalYearDate(val year: String?, val month: String, val day: String) {
    constructor(calendar: Calendar): this(calendar[Calendar.YEAR].toString(),
        (calendar[Calendar.MONTH] + 1).toString(),
        calendar[Calendar.DAY_OF_MONTH].toString())
}
