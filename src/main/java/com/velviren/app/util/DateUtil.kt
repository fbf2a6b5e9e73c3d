package com.velviren.app.util

import android.annotation.SuppressLint
import android.support.annotation.IntRange
import com.velviren.app.ui.event.createevent.view.middleview.model.OptionalYearDate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@SuppressLint("ConstantLocale")
object DateUtil {

    /**
     * The default locale is read once, when the object is first used, and every formatter below
     * keeps it even if the system locale changes later.
     */
    private val locale: Locale = Locale.getDefault()

    private val sdfFullDate = SimpleDateFormat("MMMM d, yyyy", locale)
    private val sdfNoYearFullDate = SimpleDateFormat("MMMM d", locale)

    val multilineDay: SimpleDateFormat = SimpleDateFormat("d", locale)
    val multilineMonth: SimpleDateFormat = SimpleDateFormat("MMMM", locale)
    val multilineWeek: SimpleDateFormat = SimpleDateFormat("EEEE", locale)
    val NEW_FULL_DATE: SimpleDateFormat = SimpleDateFormat("d MMMM yyyy", locale)

    /**
     * @return user-friendly formatted date
     */
    fun formatDate(optionalYearDate: OptionalYearDate): String {
        // A year that is null or empty selects the format without a year.
        val dateFormat = when (optionalYearDate.year?.isEmpty() != false) {
            false -> sdfFullDate
            true -> sdfNoYearFullDate
        }
        // An empty year is passed as null, so a leap year fills in.
        return dateFormat.format(optionalYearDate.run { toCalendar(year?.takeIf { it.isNotEmpty() }, month, day) }.time)
    }

    /**
     * Month is 1-based text, so "3" becomes index 2; text that is not a number throws
     * NumberFormatException. Without a year a leap year is used, so February 29 stays valid.
     */
    fun toCalendar(year: String?, month: String, day: String): Calendar {
        @Suppress("NAME_SHADOWING")
        val year = year?.let(String::toInt) ?: 2008
        return toCalendar(year, month.toInt() - 1, day.toInt())
    }

    private fun toCalendar(year: Int, @IntRange(from = 0, to = 11) month: Int, @IntRange(from = 1, to = 31) day: Int): Calendar {
        // Calendar is lenient by default, so impossible dates roll over: month 1 with day 31 in
        // 2023 becomes March 3. Time of day is kept from now.
        return Calendar.getInstance().apply { set(year, month, day) }
    }

}
