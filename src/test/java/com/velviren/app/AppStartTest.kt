/*
 * Two start-up checks against the test server. One begins from an empty user record, waits until
 * the onboarding tour is built, the server holds the device's serial id and the first picture is
 * drawn, then renders the whole window into a PNG. The other stores a server-created user's ids
 * first and expects the onboarding screen to hand over to the main screen at once.
 */
package com.velviren.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView
import com.velviren.app.localstore.UserData
import com.velviren.app.localstore.VelviRenLocalStore
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.ui.onboarding.OnBoardingActivity
import kotlinx.android.synthetic.main.activity_onboarding.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer
import java.io.File
import java.io.FileOutputStream

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    private val server = StubServer.start()

    /** The app's stores keep the first Application's preferences for the whole JVM: start as a fresh install. */
    @Before
    fun freshInstall() { VelviRenLocalStore.user = UserData() }

    /** The README's start command: the launcher's first screen, written to target/first-screen.png. */
    @Test
    fun screenshot() {
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        val serialId = VelviRenLocalStore.user.serialId
        // The onboarding screen made a serial id during setup, since the @Before left the user
        // record empty.
        assertTrue(serialId.isNotEmpty())
        waitFor("the tour") { activity.onboardingViewPager.adapter != null }
        waitFor("the device info") { server.deviceInfo().containsKey(serialId) }
        assertEquals(5, activity.onboardingViewPager.adapter!!.count)
        waitFor("the first page's picture") { activity.findViewById<ImageView>(R.id.onboardingElephantWelcome)?.drawable != null }

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The directory must exist before FileOutputStream can open a file in it.
        File("target").mkdirs()
        FileOutputStream("target/first-screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** A returning logged-in user skips Branch and the tour and lands on the main screen. */
    @Test
    fun returningUserLandsOnMain() {
        // A ten-digit number, 555 followed by seven random digits, e.g. 5554821093.
        val phone = "555" + (1000000..9999999).random()
        val user = server.createUser("Dana", "Ross", "1", phone, "1990", "5", "6")
        // All three ids are stored before the activity is built, so onboarding finds a logged-in
        // user when it starts.
        UserManager.setSerialId()
        UserManager.setUserId(user.userid)
        UserManager.setUserCode(user.usercode)

        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
        // The device record under the serial id now carries this user's id.
        waitFor("the device info") { server.deviceInfo()[UserManager.user.serialId]?.get("userid") == user.userid }
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
    }
}
