/*
 * Tests MyFirebaseMessagingService and token upload. tokens checks that onNewToken stores the
 * token on the server for the logged-in user. It also checks that starting the first activity of a
 * process sends the current FirebaseInstanceId token. messages checks that each kind of data
 * message posts a system notification. Its content intent must open the matching screen with the
 * matching extra. Both are read back through Robolectric's NotificationManager and PendingIntent
 * shadows.
 */
package com.velviren.app.notification

import android.app.NotificationManager
import android.content.Context
import com.velviren.app.AppTestRunner
import com.velviren.app.MyFirebaseMessagingService
import com.velviren.app.base.BaseActivity
import com.velviren.app.await
import com.velviren.app.event.Fixtures.event
import com.velviren.app.event.Fixtures.person
import com.velviren.app.event.Fixtures.server
import com.velviren.app.event.Fixtures.settle
import com.velviren.app.event.Fixtures.user
import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.event.GetEvents
import com.velviren.app.network.reqres.wish.GetWish
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.ui.readmessage.ReadMessageActivity
import com.velviren.app.ui.sendwish.SendWishActivity
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class PushTest {

    /** Job 26: a new token goes to the server; so does the current one when the first activity starts. */
    @Test
    fun tokens() {
        val amy = user("Amy")
        // setupService creates the service, and onNewToken is then called on it directly.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("token-1")
        settle("the new token") { server.deviceIds()[amy.userid] == "token-1" }

        // A fresh process: no activity started yet.
        BaseActivity::class.java.getDeclaredField("startedActivities").run { isAccessible = true; setInt(null, 0) }
        // Because startedActivities was set to 0 by reflection just above, this MainActivity
        // counts as the first activity of the process.
        Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent()).setup()
        // result!! expects the instanceId task to be complete already.
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        settle("the current token") { server.deviceIds()[amy.userid] == token }
    }

    /** Job 26: event, wish and other messages each post a notification opening the right screen. */
    @Test
    fun messages() {
        val amy = user("Amy", login = false)
        wishAndGroupFromBob(amy, "Cheers")
        // Bob's wish notification on the server supplies the wishid, eventid and fromuserid for
        // the push data.
        val wish = server.notifications(amy.userid).single { it.type == "wish" }
        // Dee's birthday tomorrow gives an event to push about.
        val dee = person("Dee", null, LocalDate.now().plusDays(1))
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        // Waits for a notification with this content text, requires exactly one, and returns the
        // last intent saved in its PendingIntent.
        fun opened(body: String): android.content.Intent {
            settle(body) { manager.allNotifications.any { shadowOf(it).contentText == body } }
            val n = manager.allNotifications.single { shadowOf(it).contentText == body }
            return shadowOf(n.contentIntent).savedIntents.last()
        }
        // Here the body is the second argument. The wish message below passes null there and puts
        // "body" in the data map, and its notification still shows that text.
        service.onMessageReceived(RemoteMessage(mapOf("notificationType" to "event", "eventid" to event(dee).eventid), "Dee's birthday is tomorrow"))
        val e = opened("Dee's birthday is tomorrow")
        assertEquals(SendWishActivity::class.java.name, e.component!!.className)
        // The extra is a whole GetEvents.Event, matched on eventid.
        assertEquals(event(dee).eventid, (e.getSerializableExtra("event_id") as GetEvents.Event).eventid)

        service.onMessageReceived(RemoteMessage(mapOf("notificationType" to "wish", "wishid" to wish.wishid, "eventid" to wish.eventid,
            "fromuserid" to wish.fromuserid.toString(), "body" to "Bob sent you a wish"), null))
        val w = opened("Bob sent you a wish")
        assertEquals(ReadMessageActivity::class.java.name, w.component!!.className)
        // The wish extra carries the text Bob sent, "Cheers".
        assertEquals("Cheers", (w.getSerializableExtra("wish_data") as GetWish.Response.Wish).wishtext)

        // A group message carries no ids and opens MainActivity.
        service.onMessageReceived(RemoteMessage(mapOf("notificationType" to "group"), "You were added to a group"))
        assertEquals(MainActivity::class.java.name, opened("You were added to a group").component!!.className)
    }
}
