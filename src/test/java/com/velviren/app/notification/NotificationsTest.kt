/*
 * Tests the notifications list and the bell for Amy, built with the Fixtures helpers on their
 * shared server. Her data holds a wish and a group add from Bob (wishAndGroupFromBob), a "joined"
 * entry from Cy, and a birthday reminder for Dee. It checks the header count, the date column, the
 * bold sender name, which screen each kind of row opens, and swipe-to-delete clearing the
 * notification on the server. Deletes the server refuses, and taps repeated before relayout, must
 * raise nothing that unhandledErrors collects. settle and waitFor poll until the asynchronous
 * results arrive.
 */
package com.velviren.app.notification

import android.os.SystemClock
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.velviren.app.AppTestRunner
import com.velviren.app.R
import com.velviren.app.await
import com.velviren.app.event.Fixtures.event
import com.velviren.app.event.Fixtures.find
import com.velviren.app.event.Fixtures.login
import com.velviren.app.newPhone
import com.velviren.app.event.Fixtures.nextStarted
import com.velviren.app.event.Fixtures.person
import com.velviren.app.event.Fixtures.phoneOf
import com.velviren.app.event.Fixtures.row
import com.velviren.app.event.Fixtures.server
import com.velviren.app.event.Fixtures.settle
import com.velviren.app.start
import com.velviren.app.unhandledErrors
import com.velviren.app.waitFor
import com.velviren.app.ui.sources.SourceUtils
import com.velviren.app.event.Fixtures.user
import com.velviren.app.network.VelviRenApi
import com.velviren.app.ui.group.groupinfo.GroupInfoActivity
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.ui.notification.NotificationsActivity
import com.velviren.app.ui.readmessage.ReadMessageActivity
import com.velviren.app.ui.sendwish.SendWishActivity
import com.velviren.app.ui.velviren.everminderinfo.VelviRenInfoActivity
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Bob sends [to] a wish for her birthday in his list and adds her to his group; gives Bob. */
fun wishAndGroupFromBob(to: StubServer.User, text: String = "Happy day!"): StubServer.User {
    // user("Bob") logs Bob in, so the VelviRenApi calls below run as him.
    val bob = user("Bob")
    // The first name comes from the one entry the server lists for to's userid, and single() fails
    // if there is not exactly one. The birthday is 20 days ahead.
    val her = person(server.everminders(to.userid).single().firstname, phoneOf(to), LocalDate.now().plusDays(20))
    // Each await blocks until its call returns. The new group's id feeds straight into addToGroup.
    await(VelviRenApi.addToGroup(await(VelviRenApi.createGroup("Hikers")).groupId, her))
    await(VelviRenApi.sendWishWithoutPic(text, event(her).eventid))
    // Switches the app back to the recipient before any screen opens.
    login(to)
    return bob
}

/**
 * Gives the resource id the bell's ImageView drawable was created from, which is how bell is told
 * apart from bell_notification.
 */
fun bellRes(bell: View) = shadowOf((bell as android.widget.ImageView).drawable).createdFromResId

@RunWith(AppTestRunner::class)
class NotificationsTest {

    /** Job 23: the bell opens the list (count, today / date, bold names); each kind of row opens its screen; swipe deletes. */
    @Test
    fun listTapsAndSwipeDelete() {
        // Amy is created without logging in; wishAndGroupFromBob ends by logging her in.
        val amy = user("Amy", login = false)
        wishAndGroupFromBob(amy)
        val cyPhone = newPhone()
        person("Cy", cyPhone)
        // Cy is added to Amy's list and then registers with that phone, which produces the "Cy Lee
        // joined" notification.
        server.createUser("Cy", "Lee", "1", cyPhone, null, null, null)
        // Dee has no phone and a birthday in 3 days, which gives a reminder row.
        person("Dee", null, LocalDate.now().plusDays(3))

        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent()).setup().get()
        val bell = main.findViewById<View>(R.id.btn_notification)
        bell.performClick()
        val list = start(nextStarted(), NotificationsActivity::class.java)
        val root = list.window.decorView
        // The 4 are the wish, the group add, the join and the reminder.
        find(root, "You have 4 new notifications")
        settle("Amy's bell") { bellRes(bell) == R.drawable.bell_notification }

        val wish = find(root, "Bob Lee sent you a wish for Amy's Birthday") as TextView
        settle("the bold name") { wish.text is Spanned }
        // Collects the text under each StyleSpan. Only "Bob" may be bold, not the whole sender
        // name.
        val bold = (wish.text as Spanned).run { getSpans(0, length, StyleSpan::class.java).map { substring(getSpanStart(it), getSpanEnd(it)) } }
        assertEquals(listOf("Bob"), bold)
        // A wish sent today shows "Today" in the month slot.
        assertEquals("Today", row(wish).findViewById<TextView>(R.id.eventItemMonth).text.toString())
        // The reminder names the weekday in US English. Its date column holds the day of the
        // month, trimmed, e.g. "7".
        val reminder = row(find(root, "Dee's Birthday is on " + LocalDate.now().plusDays(3).dayOfWeek().getAsText(java.util.Locale.US)))
        assertEquals(LocalDate.now().plusDays(3).dayOfMonth.toString(), reminder.findViewById<TextView>(R.id.eventItemDate).text.toString().trim())

        // Pairs each row text with the activity it must start. The row text doubles as the
        // assertion message.
        for ((text, screen) in listOf(wish.text.toString() to ReadMessageActivity::class.java,
                "Bob Lee added you to the group Hikers" to GroupInfoActivity::class.java,
                "Cy Lee joined" to VelviRenInfoActivity::class.java)) {
            row(find(root, text)).findViewById<View>(R.id.eventItemRoot).performClick()
            assertEquals(text, screen.name, nextStarted().component!!.className)
        }
        // A reminder row opens SendWishActivity rather than a read screen.
        reminder.findViewById<View>(R.id.eventItemRoot).performClick()
        val wishIntent = nextStarted()
        assertEquals(SendWishActivity::class.java.name, wishIntent.component!!.className)

        // Swipe the joined row open and tap its delete button.
        val joined = row(find(root, "Cy Lee joined"))
        val swipe = joined.findViewById<View>(R.id.mainSwipeLayout)
        val w = swipe.width.toFloat()
        val t = SystemClock.uptimeMillis()
        // A synthetic drag at y=10 from x=5 to width−5: down, two moves, up, all with the same
        // timestamp. For a width of 400 the x values are 5, 200, 395 and 395.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to w / 2, MotionEvent.ACTION_MOVE to w - 5, MotionEvent.ACTION_UP to w - 5))
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10f, 0))
        // A positive translationX on eventItemRoot shows the row has slid open.
        settle("the row open") { joined.findViewById<View>(R.id.eventItemRoot).translationX > 0 }
        joined.findViewById<View>(R.id.deleteItem).performClick()
        settle("the cleared notification") { server.notifications(amy.userid).none { it.text == "Cy Lee joined" } }
        // The header drops from 4 to 3 once the server has removed Cy's notification.
        find(root, "You have 3 new notifications")
    }

    /** A delete the server refuses is logged, not left to the global error handler. */
    @Test
    fun refusedDeleteIsHandled() {
        user("Amy")
        // unhandledErrors gives back the errors raised while the block ran, so an empty list means
        // the refusal was dealt with.
        assertEquals(emptyList<Throwable>(), unhandledErrors {
            val delete = SourceUtils.deleteNotification("no-such-id")
            // An unknown id makes the server refuse the delete. The test waits until the returned
            // disposable is disposed.
            waitFor("the refusal") { delete.isDisposed }
        })
    }

    /** Amy's list with Bob's wish and group rows; runs [taps] on them and gives the errors they raised. */
    private fun tapRows(taps: (group: View, wish: View) -> Unit): List<Throwable> {
        val amy = user("Amy", login = false)
        wishAndGroupFromBob(amy)
        // Opens NotificationsActivity directly, without going through the main screen.
        val root = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get().window.decorView
        val group = row(find(root, "Bob Lee added you to the group Hikers"))
        val wish = row(find(root, "Bob Lee sent you a wish for Amy's Birthday"))
        return unhandledErrors {
            taps(group, wish)
            // Waits until one of the two notifications is cleared, so the second tap has run
            // before the errors are collected.
            settle("the cleared notification") { server.notifications(amy.userid).size == 1 }
        }
    }

    /** A second tap on delete before the list lays out again is dropped. */
    @Test
    fun doubleTapOnDelete() {
        assertEquals(emptyList<Throwable>(), tapRows { group, _ ->
            group.findViewById<View>(R.id.deleteItem).performClick()
            // This second click lands before the list lays out again.
            group.findViewById<View>(R.id.deleteItem).performClick()
        })
    }

    /** A tap on another row right after a delete, before the list lays out again, is dropped. */
    @Test
    fun rowTapRightAfterDelete() {
        assertEquals(emptyList<Throwable>(), tapRows { group, wish ->
            group.findViewById<View>(R.id.deleteItem).performClick()
            // The wish row is tapped before the list lays out again after the delete.
            wish.findViewById<View>(R.id.eventItemRoot).performClick()
        })
    }
}
