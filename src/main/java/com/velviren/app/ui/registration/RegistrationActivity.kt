/*
 * Hosts the multi-page registration flow. onCreate builds the page fragments and the page view,
 * then a presenter for the splash, details and verification pages. RegistrationPresenter receives
 * these presenters, the birthday fragment itself, the view and this activity as the Screen, and it
 * drives the moves between pages. Referral info from the starting intent reaches the details
 * presenter. Back presses go to the presenter. When the flow completes, startMainActivity opens
 * the main screen and closes this one.
 */
package com.velviren.app.ui.registration

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import com.velviren.app.MyCrashlytics
import com.velviren.app.base.CameraActivity
import com.velviren.app.network.reqres.ReferralInfo
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.ui.registration.birthday.BirthdayFragment
import com.velviren.app.ui.registration.details.DetailsFragment
import com.velviren.app.ui.registration.details.DetailsPresenter
import com.velviren.app.ui.registration.splash.SplashFragment
import com.velviren.app.ui.registration.splash.SplashPresenter
import com.velviren.app.ui.registration.verification.VerificationBaseFragment
import com.velviren.app.ui.registration.verification.VerificationPresenter
import com.velviren.app.ui.registration.view.RegistrationInsetViewImpl
import com.velviren.app.ui.registration.view.RegistrationView
import com.velviren.app.ui.registration.view.RegistrationViewImpl
import com.jakewharton.rxbinding2.support.v4.view.RxViewPager

import io.reactivex.rxkotlin.addTo

class RegistrationActivity : CameraActivity(),
        RegistrationContract.Screen {

    lateinit var registrationPresenter: RegistrationPresenter
        private set

    /**
     * Stays null when start was called without referral info.
     */
    var referralInfo: ReferralInfo? = null
        private set

    lateinit var registrationView: RegistrationView
        private set

    companion object {
        private val REFERRAL_INFO_KEY = "referralInfo"

        /**
         * The key used here must match the one onCreate reads the extra back with.
         */
        fun start(activity: Activity, referralInfo: ReferralInfo?) {
            val intent = Intent(activity, RegistrationActivity::class.java)
            intent.putExtra(REFERRAL_INFO_KEY, referralInfo)
            activity.startActivity(intent)
        }
    }

    /**
     * These fragments are created along with each activity instance, while the splash fragment
     * exists only inside onCreate.
     */
    private val detailsFragment = DetailsFragment()
    private val birthdayFragment = BirthdayFragment()
    private val verificationFragment = VerificationBaseFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        referralInfo = intent.getParcelableExtra(REFERRAL_INFO_KEY)

        val splashFragment = SplashFragment()
        // KITKAT_WATCH is API level 20, so devices at that level or newer get the inset-aware
        // view.
        registrationView = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            RegistrationInsetViewImpl(this, splashFragment, detailsFragment, birthdayFragment, verificationFragment)
        else
            RegistrationViewImpl(this, splashFragment, detailsFragment, birthdayFragment, verificationFragment)


        // Records each selected page index in the crash log, which shows how far a user got.
        RxViewPager.pageSelections(registrationView.pager)
                .subscribe { MyCrashlytics.log("registration page $it") }
                .addTo(createDisposable)

        val splashPresenter = SplashPresenter(splashFragment)
        val detailsPresenter = DetailsPresenter(detailsFragment, referralInfo)
        val verificationPresenter = VerificationPresenter(verificationFragment)

        // RegistrationView is an interface, so this cast relies on both implementations being
        // Views.
        setContentView(registrationView as View)
        // Built last because it takes the view and the page presenters, which must already exist.
        registrationPresenter = RegistrationPresenter(splashPresenter, detailsPresenter, birthdayFragment,
                verificationPresenter, registrationView, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is told after the base class has run its own teardown.
        registrationPresenter.onDestroy()
    }

    override fun onBackPressed() {
        // Super is not called, so back never closes the activity directly and the presenter
        // chooses the page.
        registrationPresenter.goToPrevPage()
    }

    override fun startMainActivity() {
        startActivity(MainActivity.newIntent(true))
        finish()
    }

    fun setRegistrationTitle(title: String) {
        registrationView.title = title
    }
}
