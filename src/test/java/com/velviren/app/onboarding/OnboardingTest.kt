/*
 * Drives the first-run tour under Robolectric, from its first page to the registration screen. The
 * test builds the activity and waits for the pager's adapter. It then clicks "Got it" page by page
 * and checks that the last page swaps that button for "Get started". That button must start
 * registration with no referral extra and leave the tour finishing. The captured intent then
 * builds the registration screen itself.
 */
package com.velviren.app.onboarding

import android.view.View
import android.widget.TextView
import com.velviren.app.AppTestRunner
import com.velviren.app.R
import com.velviren.app.localstore.UserData
import com.velviren.app.localstore.VelviRenLocalStore
import com.velviren.app.network.reqres.ReferralInfo
import com.velviren.app.ui.onboarding.OnBoardingActivity
import com.velviren.app.ui.registration.RegistrationActivity
import com.velviren.app.waitFor
import kotlinx.android.synthetic.main.activity_onboarding.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class OnboardingTest {

    /** The app's stores keep the first Application's preferences for the whole JVM: start as a fresh install. */
    @Before
    fun freshInstall() { VelviRenLocalStore.user = UserData() }

    /** Branch has no key here and answers at once with an error: the plain tour, five pages, then registration. */
    @Test
    fun tourOpensRegistration() {
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        // A non-null adapter is the signal used here that the pages exist, so nothing on them is
        // read before this.
        waitFor("the tour") { activity.onboardingViewPager.adapter != null }
        assertEquals(activity.getString(R.string.welcome), activity.findViewById<TextView>(R.id.onboardingWelcomeText).text.toString())

        // Four clicks move the pager from index 0 to index 4. Each round first checks that the
        // button is still visible, then waits for the current item to reach it + 1.
        repeat(4) {
            assertEquals(View.VISIBLE, activity.onboardingGotIt.visibility)
            activity.onboardingGotIt.performClick()
            waitFor("page ${it + 1}") { activity.onboardingViewPager.currentItem == it + 1 }
        }
        assertEquals(View.GONE, activity.onboardingGotIt.visibility)
        assertEquals(View.VISIBLE, activity.onboardingGetStarted.visibility)
        // The last page's view is read only after it can be found, so the next line does not fail
        // on a null view.
        waitFor("the last page") { activity.findViewById<TextView>(R.id.onboardingSendWishes) != null }
        assertEquals(activity.getString(R.string.sendWishes), activity.findViewById<TextView>(R.id.onboardingSendWishes).text.toString())

        activity.onboardingGetStarted.performClick()
        // Robolectric records the started intent instead of launching it. The intent must name the
        // registration class, carry no referral, and leave the tour finishing.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(RegistrationActivity::class.java.name, next.component!!.className)
        assertNull(next.getParcelableExtra<ReferralInfo>("referralInfo"))
        assertTrue(activity.isFinishing)

        // The recorded intent itself builds the registration screen, so any extras the tour set
        // reach it unchanged.
        val registration = Robolectric.buildActivity(RegistrationActivity::class.java, next).setup().get()
        assertEquals("Registration", registration.findViewById<TextView>(R.id.registrationTitle).text.toString())
        assertTrue(registration.findViewById<View>(R.id.edtFirstName).isShown)
    }
}
