/*
 * Builds the year, month and day lists for the picker. Each entry holds display text and its
 * number, and DateHelper supplies the month names and month lengths.
 */
package com.velviren.app.ui.common.datepicker

import com.velviren.app.ui.common.datepicker.base.DatePickerRvData

object DateDataProvider {
    fun years() = (DatePickerDialog.FIRST_YEAR..DatePickerDialog.LAST_YEAR).map { it.toDatePickerData(it) }

    fun months(year: Int) = DateHelper.getMonths(year).map { DateHelper.monthIntToName(it).toDatePickerData(it) }

    fun days(year: Int, month: Int) = (1..DateHelper.getNumDaysInMonth(year, month)).map { it.toDatePickerData(it) }
    private fun <T> T.toDatePickerData(data: Int) = DatePickerRvData(this.toString(), false, data)
}
