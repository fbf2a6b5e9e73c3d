/*
 * Birthday page of registration: it shows a date field, filled in from referral info when that
 * info has a month, and republishes each date the field emits on birthday. The first emitted date
 * enables the continue button. Pressing it checks that the pager is on this tab and that personal
 * data exists, then asks the presenter for the next page.
 */
package com.velviren.app.ui.registration.birthday

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velviren.app.R
import com.velviren.app.ui.common.DateEditText
import com.velviren.app.ui.common.datepicker.DatePickerDialog
import com.velviren.app.ui.event.createevent.view.middleview.model.OptionalYearDate
import com.velviren.app.ui.registration.base.RegistrationBaseFragment
import com.velviren.app.ui.registration.view.pager.RegistrationPagerAdapter
import com.velviren.app.util.loggedClicks
import com.velviren.app.util.requireView
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.rxkotlin.addTo

class BirthdayFragment : RegistrationBaseFragment() {

    override val title = "Registration"

    /**
     * A BehaviorRelay keeps the latest date, so a later subscriber still reads the current choice.
     */
    val birthday = BehaviorRelay.create<OptionalYearDate>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.registration_birthday_view_layout,
            container,
            false
        )!!
    }

    private fun checkPage() {
        checkPage(RegistrationPagerAdapter.Tab.BIRTHDAY)

        // Throws IllegalStateException if the presenter's network helper holds no personal data
        // yet.
        checkNotNull(registrationActivity.registrationPresenter.registrationNetworkHelper.personalData)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val referralInfo = registrationActivity.referralInfo
        // The date is filled in only when the referral gives a month, and a missing year falls
        // back to DatePickerDialog.DEFAULT_YEAR.
        referralInfo?.month?.let { month ->
            requireView().findViewById<DateEditText>(R.id.edtAnniversaryDate)
                .setInitialDate(
                    (referralInfo.year ?: DatePickerDialog.DEFAULT_YEAR).toString(),
                    month.toString(),
                    referralInfo.day!!.toString()
                )
            requireView().findViewById<TextView>(R.id.registrationBirthdayText).text = "${referralInfo.hostname} has added your birthday already! Please confirm."
        }

        requireView().findViewById<TextView>(R.id.registrationBirthdayButton)
            .loggedClicks()
            .subscribe {
                checkPage()

                registrationActivity.registrationPresenter.goToNextPage()
            }
            .addTo(viewCreatedDisposable)

        requireView().findViewById<DateEditText>(R.id.edtAnniversaryDate)
            .optionalYearDate
            .subscribe { date ->
                requireView().findViewById<TextView>(R.id.registrationBirthdayButton).isEnabled = true

                birthday.accept(date)
            }.addTo(viewCreatedDisposable)
    }
}
