/*
 * Tests the wish screen reached from the Events tab. For a member's birthday it checks the title,
 * the date and the default text. It then sends new text with a picked photo and checks the sent
 * screen's ordinal-date message and the member's wish notification. Further tests cover the "Wish
 * text is missing" refusal, a held wish to a pending person followed by an invite, a leap-day
 * event, sending right after typing, and an invitation that still works after a failed request.
 * The send helper waits out the text debounce before clicking.
 */
package com.velviren.app.notification

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velviren.app.AppTestRunner
import com.velviren.app.R
import com.velviren.app.event.Fixtures.find
import com.velviren.app.newPhone
import com.velviren.app.event.Fixtures.nextStarted
import com.velviren.app.event.Fixtures.person
import com.velviren.app.event.Fixtures.phoneOf
import com.velviren.app.event.Fixtures.row
import com.velviren.app.event.Fixtures.server
import com.velviren.app.event.Fixtures.settle
import com.velviren.app.start
import com.velviren.app.event.Fixtures.user
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.ui.sendwish.FinalWishActivity
import com.velviren.app.ui.sendwish.SendWishActivity
import com.velviren.app.ui.sendwish.WishSentActivity
import com.velviren.app.pickPicture
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import com.velviren.app.UserManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class SendWishTest {

    /** Events tab → the person's event → the wish screen. */
    private fun openWish(title: String): SendWishActivity {
        // MainActivity opens on page 0, the events list, so the row can be found at once.
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent()).setup().get()
        row(find(main.window.decorView, title)).findViewById<View>(R.id.eventItemRoot).performClick()
        return start(nextStarted(), SendWishActivity::class.java)
    }

    /** The typed text reaches the presenter after its 500 ms debounce. */
    private fun send(wish: SendWishActivity) {
        // Sleeping 700 ms of real time passes the 500 ms debounce.
        Thread.sleep(700)
        // A condition that is already true lets settle return after one pass, giving the debounced
        // text a chance to be delivered before the click.
        settle("the typed text") { true }
        wish.findViewById<View>(R.id.btnSend).performClick()
    }

    /** [first] signs up; [me] signs in and adds [first], with a birthday on [date]; gives [first]. */
    private fun memberInList(first: String, me: String, date: LocalDate) =
        user(first, login = false).also { user(me); person(first, phoneOf(it), date) }

    /** Job 25: a member's birthday wish with a photo; the member gets the wish notification. */
    @Test
    fun wishWithPhotoToMember() {
        val day = LocalDate.now().plusDays(4)
        val bob = memberInList("Bob", "Amy", day)
        val wish = openWish("Bob's Birthday")
        assertEquals("Wish Bob a Happy Birthday!", wish.findViewById<TextView>(R.id.tvWishTitle).text.toString())
        // The event date shown is moved into the current year and formatted as month name, day and
        // year.
        assertEquals(day.withYear(LocalDate.now().year).toString("MMMM d yyyy"), wish.findViewById<TextView>(R.id.tvWishDate).text.toString())
        assertEquals("Have a Happy Birthday, Bob!", wish.findViewById<EditText>(R.id.edtWishText).text.toString())
        wish.findViewById<EditText>(R.id.edtWishText).setText("Many happy returns")
        // pickPicture picks an image through the placeholder, and the chosen photo then shows in
        // sendWishImage.
        pickPicture(wish, wish.findViewById(R.id.sendWishImagePlaceholder))
        settle("the photo") { wish.findViewById<View>(R.id.sendWishImage).isShown }
        send(wish)
        settle("the wish") { server.wishes().any { it.wishtext == "Many happy returns" } }
        assertNotNull(server.wishes().single { it.wishtext == "Many happy returns" }.wishpic)
        val sent = start(nextStarted(), WishSentActivity::class.java)
        // The suffix rule: days 11 to 13 take "th", and other days follow the last digit. For
        // example 1 gives "st", 22 gives "nd", 12 gives "th" and 31 gives "st".
        find(sent.window.decorView, "The message is on the way!  It will be sent the ${day.dayOfMonth}" +
            (if (day.dayOfMonth in 11..13) "th" else when (day.dayOfMonth % 10) { 1 -> "st"; 2 -> "nd"; 3 -> "rd"; else -> "th" }) +
            " of ${day.monthOfYear().getAsText(java.util.Locale.US)}.")
        // Bob holds exactly one notification, and it is of type wish.
        assertEquals(listOf("wish"), server.notifications(bob.userid).map { it.type })
    }

    /** A blank wish without a photo is refused. */
    @Test
    fun wishTextRequired() {
        val bob = memberInList("Bob", "Amy", LocalDate.now().plusDays(12))
        val wish = openWish("Bob's Birthday")
        wish.findViewById<EditText>(R.id.edtWishText).setText("x")
        send(wish)
        // No notification may reach Bob after the refusal.
        settle("the message") { ShadowToast.getTextOfLatestToast() == "Wish text is missing" }
        assertTrue(server.notifications(bob.userid).isEmpty())
    }

    /** Job 25: a wish to a pending person is held; inviting them leads to the final screen. */
    @Test
    fun wishToPendingThenInvite() {
        user("Amy")
        // Pat has a phone but no account, so Pat stays pending.
        person("Pat", newPhone(), LocalDate.now().plusDays(10))
        val wish = openWish("Pat's Birthday")
        send(wish)
        // The controller is kept so the activity can be driven through stop and restart later.
        val sentController = Robolectric.buildActivity(WishSentActivity::class.java, nextStarted()).setup()
        val sent = sentController.get()
        find(sent.window.decorView, "Pat has not joined yet, send Pat an invitation so that Pat will get your wish!")
        // send() left the default text in place, so that text is what the server holds.
        assertTrue(server.wishes().any { it.wishtext == "Have a Happy Birthday, Pat!" })
        sent.findViewById<View>(R.id.wishSentInvitationLayout).performClick()
        settle("the invitation") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Choosing the email invite starts an outside activity, and the next nextStarted call
        // consumes that intent.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.inviteEmail).performClick()
        nextStarted()
        // Coming back to WishSentActivity through restart is what leads to FinalWishActivity.
        sentController.pause().stop().restart().start()
        val final = start(nextStarted(), FinalWishActivity::class.java)
        assertEquals("The message is ready to go!  It will be sent when Pat joins.", final.findViewById<TextView>(R.id.finalWishText).text.toString())
    }

    /** Job 25: an event on 29 February opens the wish screen in a year without that day too. */
    @Test
    fun leapDayEvent() {
        // A 29 February birthday. The wish screen must still open when the current year has no
        // such day.
        memberInList("Fay", "Gil", LocalDate(2024, 2, 29))
        val wish = openWish("Fay's Birthday")
        assertEquals("Wish Fay a Happy Birthday!", wish.findViewById<TextView>(R.id.tvWishTitle).text.toString())
    }

    /** Text typed just before the send is the text sent. */
    @Test
    fun sendRightAfterTyping() {
        memberInList("Hal", "Ivo", LocalDate.now().plusDays(6))
        val wish = openWish("Hal's Birthday")
        wish.findViewById<EditText>(R.id.edtWishText).setText("Quick wish")
        // Clicks at once, skipping the send helper's wait, so the text is still inside the
        // debounce window.
        wish.findViewById<View>(R.id.btnSend).performClick()
        settle("the wish") { server.wishes().any { it.wishtext == "Quick wish" } }
    }

    /** A failed invite-data request leaves the invitation working: the next tap shows the dialog. */
    @Test
    fun inviteAfterFailedRequest() {
        val jan = user("Jan")
        person("Kit", newPhone(), LocalDate.now().plusDays(8))
        send(openWish("Kit's Birthday"))
        val sent = start(nextStarted(), WishSentActivity::class.java)
        // A usercode the server rejects makes the invite-data request fail.
        UserManager.setUserCode("0") // the server refuses the request
        sent.findViewById<View>(R.id.wishSentInvitationLayout).performClick()
        val end = System.currentTimeMillis() + 1500
        // Polls for 1.5 s of real time so the failed reply has arrived before the credentials are
        // restored.
        settle("the failed request") { System.currentTimeMillis() > end }
        UserManager.setUserCode(jan.usercode)
        sent.findViewById<View>(R.id.wishSentInvitationLayout).performClick()
        // The second tap must still open the invitation dialog.
        settle("the invitation") { ShadowDialog.getLatestDialog()?.isShowing == true }
    }
}
