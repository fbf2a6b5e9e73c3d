/*
 * Date field that shows a formatted OptionalYearDate and opens a DatePickerDialog on tap. The
 * yearVisibility XML attribute selects a YearVisibility mode, which fixes whether the dialog
 * offers a year switch and whether the year starts visible. The optionalYearDate relay holds the
 * current date: setInitialDate feeds it and any open dialog, its subscription rewrites the text,
 * and each new dialog is seeded from its latest value when shown. At most one dialog is held at a
 * time; it is cleared on dismiss and dismissed on detach.
 */
package com.velviren.app.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.velviren.app.MyPreferences
import com.velviren.app.R
import com.velviren.app.ui.common.datepicker.DatePickerDialog
import com.velviren.app.ui.common.datepicker.DatePickerDialog.YearVisibility
import com.velviren.app.ui.event.createevent.view.middleview.model.OptionalYearDate
import com.velviren.app.util.DateUtil
import com.velviren.app.util.loggedClicks
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

class DateEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
)
  : FrameLayout(context, attrs, defStyleAttr) {

  companion object {
    /**
     * Serves as the attribute's fallback, meaning the YearVisibility at ordinal 0, and as the
     * default style arguments, where 0 means none.
     */
    private const val DEF_VALUE = 0
  }
  
  val optionalYearDate = BehaviorRelay.create<OptionalYearDate>()

  private val compositeDisposable = CompositeDisposable()
  
  private val initialYearVisible: Boolean
  
  private var switchVisible: Boolean

  private var datePickerDialog: DatePickerDialog? = null

  init {
    LayoutInflater.from(context)
        .inflate(R.layout.button_birth_date, this, true)
    val yearOption = extractYearOption(context, attrs)
    // The attribute is read as an ordinal, so a value beyond the enum's range throws here. TOGGLE
    // starts from the stored year preference.
    when (YearVisibility.values()[yearOption]) {
      YearVisibility.HIDE -> {
        switchVisible = false
        initialYearVisible = false
      }
      YearVisibility.SHOW -> {
        switchVisible = false
        initialYearVisible = true
      }
      YearVisibility.TOGGLE -> {
        switchVisible = true
        initialYearVisible = MyPreferences.year
      }
    }
  }
  
  private fun extractYearOption(context: Context, attrs: AttributeSet?): Int {
    attrs?.run {
      context.theme
          .obtainStyledAttributes(this, R.styleable.DateEditText, DEF_VALUE, DEF_VALUE)
          .run {
            try {
              // The finally block recycles the array even on early return.
              return getInt(R.styleable.DateEditText_yearVisibility, DEF_VALUE)
            } finally {
              recycle()
            }
          }
    }
    return DEF_VALUE
  }

  fun setInitialDate(year: String?, month: String, day: String) {
    setInitialDate(OptionalYearDate(year, month, day))
  }

  fun setInitialDate(optionalYearDate: OptionalYearDate) {
    this.optionalYearDate.accept(optionalYearDate)
    // An open dialog is updated directly because the relay only seeds a dialog at the moment it is
    // shown.
    datePickerDialog?.setInitialDate(optionalYearDate)
  }

  fun setText(text: String) {
    findViewById<TextView>(R.id.buttonBirthDateText).text = text
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    compositeDisposable += loggedClicks().subscribe {
      // The null check stops repeated taps from opening a second dialog while one is held.
      if (datePickerDialog == null) {
        val dialog = DatePickerDialog(context, this, switchVisible, initialYearVisible)
        dialog.setOnDismissListener { datePickerDialog = null }
        dialog.setOnShowListener {
          this@DateEditText.optionalYearDate.value?.let { dialog.setInitialDate(it) }
        }
        dialog.show()
        datePickerDialog = dialog
      }
    }

    compositeDisposable += optionalYearDate.subscribe {
      findViewById<TextView>(R.id.buttonBirthDateText).text = DateUtil.formatDate(it)
    }
  }


  override fun onDetachedFromWindow() {
    datePickerDialog?.dismiss()
    compositeDisposable.clear()
    super.onDetachedFromWindow()
  }
}
