/*
 * Drives the add-event screen the way a user reaches it, from a person's details screen, and
 * checks what the stub server and the cached events list end up holding. Each test logs a user in,
 * adds a person through the API, opens the details screen by that person's id and follows the
 * started intent into CreateEventActivity. A date is picked through the picker dialog's own Done
 * button, and the screen's Done sends the event. Waits go through Fixtures.settle, which idles the
 * main looper between checks so asynchronous loads and saves can finish.
 */
package com.velviren.app.event

import android.view.View
import android.widget.TextView
import com.velviren.app.AppTestRunner
import com.velviren.app.R
import com.velviren.app.event.Fixtures.find
import com.velviren.app.event.Fixtures.nextStarted
import com.velviren.app.event.Fixtures.person
import com.velviren.app.event.Fixtures.server
import com.velviren.app.event.Fixtures.settle
import com.velviren.app.start
import com.velviren.app.event.Fixtures.user
import com.velviren.app.event.Fixtures.chooseOne
import com.velviren.app.ui.event.createevent.CreateEventActivity
import com.velviren.app.ui.sources.EventSource
import com.velviren.app.ui.velviren.everminderinfo.VelviRenInfoActivity
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowToast
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import android.content.Intent

@RunWith(AppTestRunner::class)
class CreateEventTest {

    /** Everminder details → add event, as the details screen opens it. */
    private fun openCreate(everminderid: String): CreateEventActivity {
        val info = Robolectric.buildActivity(VelviRenInfoActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), VelviRenInfoActivity::class.java).putExtra("key_velviren_id", everminderid)).setup().get()
        // The details load asynchronously, so waiting for the first name keeps the click on a
        // populated screen.
        settle("the details") { info.findViewById<TextView>(R.id.velvirenInfoFirstName).text.isNotEmpty() }
        info.findViewById<View>(R.id.velvirenInfoEvent).performClick()
        // Under Robolectric the details screen only records the intent it starts, so the add-event
        // screen is brought up from that recorded intent.
        return start(nextStarted(), CreateEventActivity::class.java)
    }

    /** Picks the date picker's offered date (15 June) and closes it. */
    private fun pickDate(dateButton: View) {
        dateButton.performClick()
        // The picker appears only after the click is processed, and until then getLatestDialog may
        // be null or an older dialog, hence the null-safe check.
        settle("the date picker") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDone).performClick()
    }

    /** Job 18: a birthday for a person without one. */
    @Test
    fun birthday() {
        user("Ivan")
        val ivy = person("Ivy")
        val create = openCreate(ivy)
        find(create.window.decorView, "Add New Birthday")
        pickDate(create.findViewById(R.id.edtBirthDate))
        create.findViewById<View>(R.id.btnDone).performClick()
        // The event is matched by the person's id in its everlist because the server assigns the
        // event id.
        settle("the new birthday") { server.events().any { ivy in it.everlist } }
        val event = Fixtures.event(ivy)
        // Month and day come back as strings, so 15 June reads as "6" and "15".
        assertEquals(listOf("birthday", "6", "15"), listOf(event.eventtype, event.month, event.day))
        settle("the screen closing") { create.isFinishing }
        // This checks that adding an event also refreshes the shared EventSource cache, not only
        // the server.
        settle("the events list reloaded") { EventSource.cachedObservable.value!!.any { it.eventid == event.eventid } }
    }

    /** Job 18: an anniversary with a second person picked in the chooser. */
    @Test
    fun anniversary() {
        user("Joe")
        // This person already has a birthday, so the screen is expected to open as an anniversary
        // form.
        val jo = person("Jo", null, LocalDate.now().plusDays(9))
        val kim = person("Kim")
        val create = openCreate(jo)
        find(create.window.decorView, "Add New Anniversary")
        create.findViewById<View>(R.id.chooseVelviRenButtonB).performClick()
        chooseOne(create, "Kim Lee")
        pickDate(create.findViewById(R.id.edtAnniversaryDate))
        create.findViewById<View>(R.id.btnDone).performClick()
        // The type filter matters because the person's birthday event also lists them, and a plain
        // membership check would match that event before the anniversary exists.
        settle("the anniversary") { server.events().any { it.eventtype == "anniversary" && jo in it.everlist } }
        // The everlist must hold exactly the two people, in whatever order the server stores them.
        assertEquals(setOf(jo, kim), server.events().single { it.eventtype == "anniversary" && jo in it.everlist }.everlist.toSet())
        settle("the screen closing") { create.isFinishing }
    }

    /** Done without a date: the message, and nothing sent. */
    @Test
    fun dateRequired() {
        user("Lou")
        val max = person("Max")
        val create = openCreate(max)
        // There is no settle here: the missing-date check is expected to run at once on the click,
        // before any request is sent.
        create.findViewById<View>(R.id.btnDone).performClick()
        assertEquals("Please choose a date.", ShadowToast.getTextOfLatestToast())
        assertFalse(create.isFinishing)
        assertTrue(server.events().none { max in it.everlist })
    }
}
