/*
 * Displays the chosen country's dial code as "+code" in a white field that cannot take focus, so
 * taps open the country code popup instead of starting text entry. On attach it subscribes to
 * CountryCodeManager's selection stream and writes each selection into the text. setCcode(String)
 * searches the code list and pushes any match into countryCodeRelay.
 */
package com.velviren.app.ui.common

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import com.velviren.app.MyCrashlytics
import com.velviren.app.countrycode.CountryCode
import com.velviren.app.countrycode.CountryCodeManager
import com.velviren.app.util.loggedClicks
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign

class CcodeEditText : AppCompatEditText {

  private val compositeDisposable = CompositeDisposable()

  constructor(context: Context, attrs: AttributeSet)
      : super(context, attrs) {
    setTextColor(Color.WHITE)
  }

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
      : super(context, attrs, defStyleAttr) {
    setTextColor(Color.WHITE)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    CountryCodeManager.ccodeSelectObs()
        .subscribe { setCcode(it) }
        .addTo(compositeDisposable)

    isFocusable = false
    compositeDisposable += loggedClicks().subscribe {
      CountryCodeManager.startCountryCodePopup(this, context)
    }
  }
  
  fun ccodeObs(): BehaviorRelay<CountryCode> {
    return CountryCodeManager.ccodeSelectObs()
  }

  /**
   * Only the first list that countryCodesRelay emits is searched. For "44", the entry with code
   * "44" is accepted; an unknown code is logged and nothing is selected.
   */
  fun setCcode(ccode: String) {
    CountryCodeManager.countryCodesRelay.firstOrError()
        .subscribe { countryCodes ->
          val countryCode = countryCodes.firstOrNull { it.code == ccode }
          if (countryCode != null) {
            CountryCodeManager.countryCodeRelay.accept(countryCode)
          } else {
            MyCrashlytics.logException(MissingCountryCodeException(ccode))
          }
        }
        .addTo(compositeDisposable)
  }

  private fun setCcode(countryCode: CountryCode) {
    setText("+${countryCode.code}")
  }

  override fun onDetachedFromWindow() {
    // clear() rather than dispose() keeps the composite usable if the view is attached again.
    compositeDisposable.clear()
    super.onDetachedFromWindow()
  }

  internal class MissingCountryCodeException(ccode: String)
    : Exception("Missing country code: $ccode")
}
