/*
 * Dialog for picking a day, a month and an optional year from three snapping lists, and writing
 * the choice into a DateEditText. Choosing a year rebuilds the months and choosing a month
 * rebuilds the days, through updateYears, updateMonths and updateDays, which clamp the stored
 * month and day to the new lists. Subscriptions live from attach to detach in one
 * CompositeDisposable. Done delivers the date before both Done and Cancel dismiss.
 */
package com.velviren.app.ui.common.datepicker

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.annotation.IntRange
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.velviren.app.MyPreferences
import com.velviren.app.R
import com.velviren.app.ui.common.DateEditText
import com.velviren.app.ui.event.createevent.view.middleview.model.OptionalYearDate
import com.velviren.app.util.loggedClicks
import com.jakewharton.rxbinding2.widget.checkedChanges
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge

class DatePickerDialog(context: Context,
                       private val dateEditText: DateEditText,
                       private val switchVisible: Boolean,
                       private var yearVisible: Boolean) : Dialog(context) {
    companion object {
        const val FIRST_YEAR = 1900

        val LAST_YEAR = DateHelper.currentYear
        private const val DEFAULT_YEAR_FACTOR = 20
        const val DEFAULT_MONTH = 5

        const val DEFAULT_DAY = 15

        /**
         * Starts the year list twenty years before the current year; both values are read once,
         * when the companion is initialised.
         */
        val DEFAULT_YEAR = DateHelper.currentYear - DEFAULT_YEAR_FACTOR
    }

    private val compositeDisposable = CompositeDisposable()

    enum class YearVisibility { HIDE, SHOW, TOGGLE }

    private var currentYear = DEFAULT_YEAR
    @IntRange(from = 0, to = 11)
    private var currentMonth = DEFAULT_MONTH
    @IntRange(from = 1, to = 31)
    private var currentDay = DEFAULT_DAY

    /**
     * Converts to a one-based month and drops the year when it is hidden; for example,
     * currentMonth 5 with day 15 gives month "6" and day "15".
     */
    private val optionalYearDate get() = OptionalYearDate(if (yearVisible) currentYear.toString() else null, (currentMonth + 1).toString(), currentDay.toString())

    private lateinit var yearRvWrapper: DatePickerRvWrapper
    private lateinit var monthRvWrapper: DatePickerRvWrapper
    private lateinit var dayRvWrapper: DatePickerRvWrapper

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.datepicker_dialog_layout)
        yearRvWrapper = DatePickerRvWrapper(findViewById(R.id.rvYear), context)
        monthRvWrapper = DatePickerRvWrapper(findViewById(R.id.rvMonth), context)
        dayRvWrapper = DatePickerRvWrapper(findViewById(R.id.rvDay), context)
        showAddYearSwitch(switchVisible)
        // When the switch is shown, the saved preference overrides the constructor's yearVisible.
        if (switchVisible) yearVisible = MyPreferences.year
        setToggleYearState(yearVisible)
        updateYears()
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val observable = findViewById<SwitchCompat>(R.id.switchAddYear).checkedChanges()
        // skipInitialValue stops the switch's starting state from writing the preference. Each
        // real toggle saves the state, shows or hides the year and rebuilds the months, because
        // the calculation year changes.
        observable.skipInitialValue().subscribe {
            MyPreferences.year = it
            yearVisible = it
            showYear(it)
            updateMonths()
        }.addTo(compositeDisposable)
        yearRvWrapper.onSnapObs.subscribe {
            currentYear = it.data
            updateMonths()
        }.addTo(compositeDisposable)
        monthRvWrapper.onSnapObs.subscribe {
            // Item data is one-based, while currentMonth is zero-based, as Calendar expects.
            currentMonth = it.data - 1
            updateDays()
        }.addTo(compositeDisposable)
        dayRvWrapper.onSnapObs.subscribe {
            currentDay = it.data
        }.addTo(compositeDisposable)

        // doOnNext runs before the merged subscriber, so the date is delivered before the dialog
        // dismisses.
        listOf(findViewById<TextView>(R.id.btnDone).loggedClicks().doOnNext {
            dateEditText.optionalYearDate.accept(optionalYearDate)
        }, findViewById<TextView>(R.id.btnCancel).loggedClicks())
                .merge().subscribe {
                    dismiss()
                }.addTo(compositeDisposable)
    }

    override fun onDetachedFromWindow() {
        // Uses clear rather than dispose, so the same container can take new subscriptions if the
        // dialog is attached again.
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }

    /**
     * Month and day must be numeric text, or toInt throws. A missing year hides the year list,
     * while a present year follows the saved preference.
     */
    fun setInitialDate(optionalYearDate: OptionalYearDate) {
        val year = optionalYearDate.year?.toInt()
        val month = optionalYearDate.month.toInt()
        val day = optionalYearDate.day.toInt()
        if (year != null) {
            currentYear = year
            yearVisible = MyPreferences.year
        } else {
            yearVisible = false
        }
        currentMonth = month - 1
        currentDay = day
        updateYears()
        setToggleYearState(yearVisible)
    }

    // Without a year a leap year is used, so February offers 29 days
    private val calculationYear get() = if (yearVisible) currentYear else 2008

    private fun updateYears() {
        // The position is the year's offset from FIRST_YEAR; for example, 2000 lands at index 100.
        yearRvWrapper.showData(DateDataProvider.years(), currentYear - FIRST_YEAR)
        updateMonths()
    }

    private fun updateMonths() {
        val months = DateDataProvider.months(calculationYear)
        // In the current year the list ends at today's month, so a later stored month is pulled
        // back to the last one offered.
        if (currentMonth >= months.size)
            currentMonth = months.size - 1
        monthRvWrapper.showData(months, currentMonth)
        updateDays()
    }

    private fun updateDays() {
        val days = DateDataProvider.days(calculationYear, currentMonth)
        // The same clamp applies to days, so 31 in a 30-day month becomes 30; the position is the
        // day minus one.
        if (currentDay > days.size)
            currentDay = days.size
        dayRvWrapper.showData(days, currentDay - 1)
    }

    private fun showAddYearSwitch(b: Boolean) {
        findViewById<RelativeLayout>(R.id.rlAddYear).visibility = if (b) View.VISIBLE else View.GONE
    }

    private fun showYear(b: Boolean) {
        findViewById<View>(R.id.yearMonth).visibility = if (b) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.rvYear).visibility = if (b) View.VISIBLE else View.GONE
    }

    private fun setToggleYearState(toggleYearState: Boolean) {
        findViewById<SwitchCompat>(R.id.switchAddYear).isChecked = toggleYearState
        showYear(toggleYearState)
    }
}
