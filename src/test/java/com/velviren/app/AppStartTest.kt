package com.velviren.app

import android.graphics.Bitmap
import android.graphics.Canvas
import com.velviren.app.localstore.VelviRenLocalStore
import com.velviren.app.ui.onboarding.OnBoardingActivity
import kotlinx.android.synthetic.main.activity_onboarding.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer
import java.io.File
import java.io.FileOutputStream

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    private val server = StubServer.start()

    /** The README's start command: the launcher's first screen, written to target/first-screen.png. */
    @Test
    fun screenshot() {
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        val serialId = VelviRenLocalStore.user.serialId
        assertTrue(serialId.isNotEmpty())
        waitFor("the tour") { activity.onboardingViewPager.adapter != null }
        waitFor("the device info") { server.deviceInfo().containsKey(serialId) }
        assertEquals(5, activity.onboardingViewPager.adapter!!.count)

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        FileOutputStream("target/first-screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
