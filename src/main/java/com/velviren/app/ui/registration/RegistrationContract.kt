/*
 * Declares the contracts between the registration presenters and their views. Every page view
 * exposes viewReady. Each page then offers its user actions as observables for the presenter to
 * consume, plus methods or a consumer the presenter calls to update the page. Screen lets the flow
 * ask its host to move on to the main screen.
 */
package com.velviren.app.ui.registration

import com.velviren.app.countrycode.CountryCode

import io.reactivex.Observable
import io.reactivex.functions.Consumer

interface RegistrationContract {
    interface BaseRegistrationView {
        val viewReady: Observable<Unit>
    }

    interface SplashView: BaseRegistrationView {
        fun userActionGetStarted(): Observable<Any>
    }

    interface DetailsView: BaseRegistrationView {
        /**
         * The presenter pushes true or false here to switch the page's button on or off.
         */
        val buttonEnabled: Consumer<Boolean>

        fun shootBalloon()

        fun userActionTypeFirstName(): Observable<CharSequence>
        fun userActionTypeLastName(): Observable<CharSequence>
        fun userActionTypePhoneNumber(): Observable<CharSequence>

        fun selectCountryCode(): Observable<CountryCode>
    }

    interface VerificationView: BaseRegistrationView {
        fun userActionTypeVerificationCode(): Observable<CharSequence>
        /**
         * Emits once per tap on resend; the presenter can call showResendButton to make it
         * available.
         */
        fun userActionResend(): Observable<Unit>

        fun showVerificationCodeNotValid()
        fun setVerificationCode(code: String)
        fun setValid(valid: Boolean)
        fun clearVerificationCode()
        fun showVerificationCodeResend()
        fun showTimeout()
        fun showResendButton()
    }

    interface Screen {
        fun startMainActivity()
    }
}
