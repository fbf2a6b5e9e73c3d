/*
 * Tests reading a wish that has a picture. Bob sends Amy an 8×8 PNG with text through VelviRenApi.
 * Amy opens it from her notifications list in ReadMessageActivity, which shows the text, the
 * sender subtitle, a placeholder image and the notification bell. Dismissing finishes the
 * activity, clears the wish notification on the server and turns the bell back to the plain
 * drawable.
 */
package com.velviren.app.notification

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velviren.app.AppTestRunner
import com.velviren.app.R
import com.velviren.app.await
import com.velviren.app.event.Fixtures.event
import com.velviren.app.event.Fixtures.find
import com.velviren.app.event.Fixtures.login
import com.velviren.app.event.Fixtures.nextStarted
import com.velviren.app.event.Fixtures.person
import com.velviren.app.event.Fixtures.phoneOf
import com.velviren.app.event.Fixtures.row
import com.velviren.app.event.Fixtures.server
import com.velviren.app.event.Fixtures.settle
import com.velviren.app.start
import com.velviren.app.event.Fixtures.user
import com.velviren.app.network.VelviRenApi
import com.velviren.app.ui.notification.NotificationsActivity
import com.velviren.app.ui.readmessage.ReadMessageActivity
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import java.io.File

@RunWith(AppTestRunner::class)
class ReadWishTest {

    /** Job 24: a wish with a picture opened from its notification; dismiss clears the notification. */
    @Test
    fun readAndDismiss() {
        val amy = user("Amy", login = false)
        // Bob is logged in so the wish goes out as him; Amy was created without logging in.
        user("Bob")
        // Adds Amy to Bob's list by her phone, with a birthday in 20 days, so event(her) has an
        // event to attach the wish to.
        val her = person("Amy", phoneOf(amy), LocalDate.now().plusDays(20))
        val pic = File.createTempFile("wish", ".png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        await(VelviRenApi.sendWishPic(pic, "See you soon", event(her).eventid))
        // Switches the app back to Amy before her list opens.
        login(amy)

        val list = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        row(find(list.window.decorView, "Bob Lee sent you a wish for Amy's Birthday")).findViewById<View>(R.id.eventItemRoot).performClick()
        // start takes the recorded intent and brings up a real ReadMessageActivity from it.
        val read = start(nextStarted(), ReadMessageActivity::class.java)
        assertEquals("See you soon", read.findViewById<TextView>(R.id.wishContent).text.toString())
        assertEquals("New wish from Bob Lee", read.findViewById<TextView>(R.id.messageSubtitle).text.toString())
        val image = read.findViewById<ImageView>(R.id.imvContent)
        val wishpic = server.wishes().single { it.wishtext == "See you soon" }.wishpic
        // The upload is stored on the server under the wishpics path, named by the wish's wishpic
        // value.
        assertNotNull(server.file("wishpics/$wishpic.png"))
        // Glide's placeholder while the picture at wishpics/<wishpic>.png loads.
        assertEquals(R.drawable.face, shadowOf(image.drawable).createdFromResId)

        val bell = read.findViewById<View>(R.id.toolbarNotification)
        // The bell still shows news while the wish notification exists.
        settle("the bell with news") { bellRes(bell) == R.drawable.bell_notification }

        read.findViewById<View>(R.id.btnDismiss).performClick()
        // isFinishing is already true straight after the click, while the server clear is awaited
        // afterwards with settle.
        assertTrue(read.isFinishing)
        settle("the cleared notification") { server.notifications(amy.userid).none { it.type == "wish" } }
        settle("the plain bell") { bellRes(bell) == R.drawable.bell }
    }
}
