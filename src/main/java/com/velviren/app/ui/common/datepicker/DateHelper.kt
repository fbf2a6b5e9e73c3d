/*
 * Date helpers for the picker that cap the lists at today. The current year offers months only up
 * to now, and the current month offers days only up to today.
 */
package com.velviren.app.ui.common.datepicker

import org.joda.time.LocalDate
import java.util.Calendar
import java.util.GregorianCalendar

object DateHelper {
    val currentYear: Int get() = Calendar.getInstance().get(Calendar.YEAR)
    private val currentMonth: Int get() = Calendar.getInstance().get(Calendar.MONTH)
    private val currentDay: Int get() = Calendar.getInstance().get(Calendar.DATE)

    fun getMonths(year: Int): IntRange {
        val lastMonth = if (year == currentYear) {
            LocalDate.now().monthOfYear
        } else {
            12
        }
        return 1..lastMonth
    }

    /**
     * The month is zero-based, as Calendar uses; for example, year 2008 with month 1 gives 29.
     */
    fun getNumDaysInMonth(year: Int, month: Int) =
            if (year == currentYear && month == currentMonth) {
                currentDay
            } else {
                GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH)
            }

    fun monthIntToName(i: Int): String = LocalDate(2000, i, 1).toString("MMMM")!!
}
