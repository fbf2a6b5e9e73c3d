/*
 * Exercises the event editor reached from the Events tab, where a row's date block opens
 * EditEventActivity; its buttons start the wish screen, reopen the date picker, save and delete.
 * Each test logs in a user and adds a person with a birthday a few days ahead, so the tab shows a
 * "<name>'s Birthday" row to tap. Results are read back from the stub server's events, with
 * Fixtures.settle waiting until saves and deletes reach it.
 */
package com.velviren.app.event

import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.TextView
import com.velviren.app.AppTestRunner
import com.velviren.app.R
import com.velviren.app.event.Fixtures.find
import com.velviren.app.event.Fixtures.nextStarted
import com.velviren.app.event.Fixtures.person
import com.velviren.app.event.Fixtures.row
import com.velviren.app.event.Fixtures.server
import com.velviren.app.event.Fixtures.settle
import com.velviren.app.start
import com.velviren.app.event.Fixtures.user
import com.velviren.app.ui.event.editevent.EditEventActivity
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.ui.sendwish.SendWishActivity
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class EditEventTest {

    /** Events tab → the date block of [title] → the editor. */
    private fun openEdit(title: String): EditEventActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent()).setup().get()
        // row climbs from the title text to the list row, so the click lands on the date block,
        // which opens the editor rather than the row's own action.
        row(find(main.window.decorView, title)).findViewById<View>(R.id.eventItemDateLayout).performClick()
        return start(nextStarted(), EditEventActivity::class.java)
    }

    /** Job 19: "send wish" from the editor, then a year added to the date and saved. */
    @Test
    fun editAndSendWish() {
        user("Liam")
        val mia = person("Mia", null, LocalDate.now().plusDays(6))
        val edit = openEdit("Mia's Birthday")
        assertEquals("Edit Birthday", edit.findViewById<TextView>(R.id.tvTitle).text.toString())
        edit.findViewById<View>(R.id.createEventBirthdayWish).performClick()
        // The wish screen is only recorded as a started intent, so the editor stays in use for the
        // rest of the test.
        assertEquals(SendWishActivity::class.java.name, nextStarted().component!!.className)

        edit.findViewById<View>(R.id.edtBirthDate).performClick()
        settle("the date picker") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val picker = ShadowDialog.getLatestDialog()
        // Turning on the add-year switch makes the picker return a year along with the month and
        // day it already held.
        picker.findViewById<SwitchCompat>(R.id.switchAddYear).performClick()
        picker.findViewById<View>(R.id.btnDone).performClick()
        edit.findViewById<View>(R.id.btnDone).performClick()
        // The person was added with only month and day, so a year that is no longer null shows the
        // save reached the server.
        settle("the saved year") { Fixtures.event(mia).year != null }
        val date = LocalDate.now().plusDays(6)
        // The creation date is recomputed so the check holds whatever today is; a date of 6 June,
        // for example, expects "6" and "6", unchanged by adding the year.
        assertEquals(listOf(date.monthOfYear.toString(), date.dayOfMonth.toString()), Fixtures.event(mia).run { listOf(month, day) })
        settle("the editor closed") { edit.isFinishing }
    }

    /** Job 19: a non-member's birthday can be deleted through the confirm dialog. */
    @Test
    fun delete() {
        user("Noah")
        val ola = person("Ola", null, LocalDate.now().plusDays(8))
        val edit = openEdit("Ola's Birthday")
        // The delete button is clicked only once it is shown, so the click goes to a visible
        // control.
        settle("the delete button") { edit.findViewById<View>(R.id.editEventDelete).isShown }
        edit.findViewById<View>(R.id.editEventDelete).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Ola's Birthday", dialog.findViewById<TextView>(R.id.deleteEventName).text.toString())
        dialog.findViewById<View>(R.id.deleteEventDelete).performClick()
        // The server deletion is awaited first; only then is the editor expected to close.
        settle("the deletion") { server.events().none { ola in it.everlist } }
        settle("the editor closed") { edit.isFinishing }
        assertNull(server.events().firstOrNull { ola in it.everlist })
    }
}
