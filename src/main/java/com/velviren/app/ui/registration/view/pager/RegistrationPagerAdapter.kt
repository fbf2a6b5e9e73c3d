/*
 * Supplies the three registration pages to a ViewPager from fragment instances passed into the
 * constructor. Each time the pager sets its primary item, it reports that page's title to the
 * registration activity.
 */
package com.velviren.app.ui.registration.view.pager

import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup

import com.velviren.app.ui.registration.RegistrationActivity
import com.velviren.app.ui.registration.base.RegistrationBaseFragment
import com.velviren.app.ui.registration.birthday.BirthdayFragment
import com.velviren.app.ui.registration.details.DetailsFragment
import com.velviren.app.ui.registration.splash.SplashFragment
import com.velviren.app.ui.registration.verification.VerificationBaseFragment

class RegistrationPagerAdapter(
    private val registrationActivity: RegistrationActivity,
    fragmentManager: FragmentManager,
    private val splashFragment: SplashFragment,
    private val detailsFragment: DetailsFragment,
    private val birthdayFragment: BirthdayFragment,
    private val verificationFragment: VerificationBaseFragment
) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): RegistrationBaseFragment {
        // Positions map to tabs by enum ordinal: 0 is DETAILS, 1 is BIRTHDAY and 2 is
        // VERIFICATION. Reordering the enum reorders the pages, and a position of 3 or more throws
        // from the array lookup.
        return when ( Tab.values()[position] ) {
            Tab.DETAILS -> detailsFragment
            Tab.BIRTHDAY -> birthdayFragment
            Tab.VERIFICATION -> verificationFragment
        }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        // getItem always returns the same constructor-supplied fragment for a position, so the
        // title read here belongs to the page just made primary.
        registrationActivity.setRegistrationTitle(getItem(position).title)
    }

    override fun getCount(): Int {
        // Must equal the number of Tab entries, or getItem would be asked for an out-of-range
        // ordinal.
        return 3
    }

    enum class Tab {
        DETAILS,
        BIRTHDAY,
        VERIFICATION
    }
}
