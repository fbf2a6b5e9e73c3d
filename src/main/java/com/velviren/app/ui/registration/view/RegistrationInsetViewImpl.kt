/*
 * Builds the registration screen inside an InsetLayout. It inflates the shared registration layout
 * into itself, then gives the pager an adapter over the splash, details, birthday and verification
 * fragments. Title handling and page navigation come from RegistrationView's default methods,
 * which use the pager and title view found lazily here.
 */
package com.velviren.app.ui.registration.view

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.widget.TextView
import com.velviren.app.R
import com.velviren.app.ui.common.InsetLayout
import com.velviren.app.ui.registration.RegistrationActivity
import com.velviren.app.ui.registration.birthday.BirthdayFragment
import com.velviren.app.ui.registration.details.DetailsFragment
import com.velviren.app.ui.registration.splash.SplashFragment
import com.velviren.app.ui.registration.verification.VerificationBaseFragment
import com.velviren.app.ui.registration.view.pager.RegistrationPagerAdapter
import com.velviren.app.ui.registration.view.pager.RegistrationViewPager

/**
 * Lint is silenced because the only constructor takes the activity and fragments, so this view
 * cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
class RegistrationInsetViewImpl(
        registrationActivity: RegistrationActivity,
        splashFragment: SplashFragment,
        detailsFragment: DetailsFragment,
        birthdayFragment: BirthdayFragment,
        verificationFragment: VerificationBaseFragment
) : InsetLayout(registrationActivity), RegistrationView {

    override var currentPageTab: RegistrationPagerAdapter.Tab = RegistrationPagerAdapter.Tab.DETAILS

    /**
     * The lookup runs on first use, after init has inflated the layout; the !! throws if the id is
     * missing.
     */
    override val titleTextView by lazy { findViewById<TextView>(R.id.registrationTitle)!! }

    override val pager by lazy { findViewById<RegistrationViewPager>(R.id.registrationViewPager)!! }

    init {
        LayoutInflater.from(registrationActivity)
                .inflate(R.layout.registration_view_layout, this, true)

        with(findViewById<RegistrationViewPager>(R.id.registrationViewPager)) {

            val registrationPagerAdapter = RegistrationPagerAdapter(registrationActivity, registrationActivity.supportFragmentManager,
                    splashFragment,
                    detailsFragment,
                    birthdayFragment,
                    verificationFragment)


            // Setting the limit to the adapter's page count keeps every registration fragment
            // alive while the user moves between pages.
            offscreenPageLimit = registrationPagerAdapter.count
            adapter = registrationPagerAdapter
        }

    }

}
