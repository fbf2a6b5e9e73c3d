/*
 * Details page of registration: it collects first name, last name, country code and phone, filled
 * in from referral info when that is present. The text and country-code streams go out through the
 * view contract, and buttonEnabled and shootBalloon are its inputs. A click validates the Details
 * held by detailsPresenter. On success it writes the returned names back and moves to the next
 * page. On an error it shows a toast.
 */
package com.velviren.app.ui.registration.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.velviren.app.R
import com.velviren.app.countrycode.CountryCode
import com.velviren.app.ui.common.CcodeEditText
import com.velviren.app.ui.registration.RegistrationContract
import com.velviren.app.ui.registration.base.RegistrationBaseFragment
import com.velviren.app.ui.registration.view.balloons.BalloonShooter
import com.velviren.app.ui.registration.view.pager.RegistrationPagerAdapter
import com.velviren.app.util.loggedClicks
import com.velviren.app.util.requireView
import com.velviren.app.util.namify
import com.velviren.app.util.setEnabledColor
import com.velviren.app.util.ValidationUtil
import com.jakewharton.rxbinding2.InitialValueObservable
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign

class DetailsFragment : RegistrationBaseFragment(),
    RegistrationContract.DetailsView {
    /**
     * Stays null until onViewCreated, so shootBalloon does nothing before the view exists.
     */
    private var balloonShooter: BalloonShooter? = null

    /**
     * A BehaviorRelay replays its last value, so a state pushed before the view subscribes still
     * sets the button colour.
     */
    override val buttonEnabled: BehaviorRelay<Boolean> = BehaviorRelay.create()

    override val title = "Registration"

    private fun checkPage() {
        checkPage(RegistrationPagerAdapter.Tab.DETAILS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.registration_details_view_layout,
            container,
            false
        )!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        balloonShooter = BalloonShooter(
            context,
            requireView().findViewById<LinearLayout>(R.id.balloonsFrameLayout)
        )

        requireView().findViewById<EditText>(R.id.edtFirstName).namify(false)
        requireView().findViewById<EditText>(R.id.edtLastName).namify(false)

        // Referral data always fills in the names. Country code and phone are filled in only
        // together, and only when ccode is non-empty, so a phone number without a code is not
        // shown.
        registrationActivity.referralInfo?.let {
            requireView().findViewById<EditText>(R.id.edtFirstName).setText(it.firstname)
            requireView().findViewById<EditText>(R.id.edtLastName).setText(it.lastname)

            if (!it.ccode.isNullOrEmpty()) {
                requireView().findViewById<CcodeEditText>(R.id.edtCountryCode)
                    .setCcode(
                        it.ccode
                    )
                requireView().findViewById<EditText>(R.id.edtPhone).setText(it.phonenumber)
            }
            requireView().findViewById<TextView>(R.id.registrationDetailsFooter).text =
                "Please confirm the information ${it.hostname} has entered for you."
        }

        requireView().findViewById<TextView>(R.id.registrationDetailsButton)
            .loggedClicks()
            .subscribe {
                // Throws if the pager is not on the DETAILS tab when the click arrives.
                checkPage()

                registrationActivity.registrationPresenter.apply {
                    // Validates the Details object held by detailsPresenter, not the text fields
                    // read here.
                    val validationResult =
                        detailsPresenter.details.getValidationResult()

                    if (validationResult is ValidationUtil.PersonResult.Success) {
                        detailsPresenter.details.apply {
                            // On success the stored names are replaced with the names carried by
                            // the result.
                            firstName = validationResult.first
                            lastName = validationResult.last
                        }

                        goToNextPage()
                    } else if (validationResult is ValidationUtil.PersonResult.Error) {
                        Toast.makeText(
                            this@DetailsFragment.context,
                            validationResult.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
            .addTo(viewCreatedDisposable)

        // Each buttonEnabled value recolours the button through setEnabledColor. This subscription
        // joins the click subscription in viewCreatedDisposable.
        viewCreatedDisposable += buttonEnabled
            .subscribe(requireView().findViewById<TextView>(R.id.registrationDetailsButton)::setEnabledColor)
    }

    override fun shootBalloon() {
        balloonShooter?.shoot()
    }

    /**
     * Each call makes a new textChanges stream, which emits the current text on subscribe and then
     * every edit.
     */
    override fun userActionTypeFirstName(): InitialValueObservable<CharSequence> {
        return RxTextView.textChanges(requireView().findViewById<EditText>(R.id.edtFirstName))
    }

    override fun userActionTypeLastName(): InitialValueObservable<CharSequence> {
        return RxTextView.textChanges(requireView().findViewById<EditText>(R.id.edtLastName))
    }

    override fun userActionTypePhoneNumber(): InitialValueObservable<CharSequence> {
        return RxTextView.textChanges(requireView().findViewById<EditText>(R.id.edtPhone))
    }

    /**
     * Hands out the BehaviorRelay that the country code field provides.
     */
    override fun selectCountryCode(): BehaviorRelay<CountryCode> {
        return requireView().findViewById<CcodeEditText>(R.id.edtCountryCode).ccodeObs()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Focuses the first name field whenever this page becomes the visible one, once its view
        // exists: the pager may mark it visible before the view is created.
        if (isVisibleToUser) {
            view?.findViewById<EditText>(R.id.edtFirstName)?.requestFocus()
        }
    }
}
