/*
 * Tests the create-everminder screen reached from the everminders tab: filling names and phone,
 * choosing a country from a popup, picking a birthday and photo, saving, and the invitation dialog
 * that follows. The stub server's records confirm what was saved. The chosen country carries over
 * to the next screen opened. A second Done on the same screen edits the record the first one
 * created.
 */
package com.velviren.app.velviren

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.support.v7.widget.SwitchCompat
import android.widget.TextView
import com.velviren.app.MyPreferences
import com.velviren.app.ui.common.datepicker.DatePickerDialog
import com.velviren.app.AppTestRunner
import com.velviren.app.R
import com.velviren.app.await
import com.velviren.app.clickPopupItem
import com.velviren.app.newPhone
import com.velviren.app.pickPicture
import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.velviren.AddVelviRen
import com.velviren.app.ui.velviren.createeverminder.CreateVelviRenActivity
import com.velviren.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(AppTestRunner::class)
class CreateVelviRenTest {
    private val server = StubServer.start()

    private fun openCreate(): CreateVelviRenActivity {
        val main = openEverMindersTab()
        // Tapping add-contact on the main screen starts the create screen, which startNext
        // returns.
        main.findViewById<View>(R.id.btnAddContact).performClick()
        return startNext(main, CreateVelviRenActivity::class.java)
    }

    private fun CreateVelviRenActivity.type(first: String, last: String, phone: String) {
        findViewById<EditText>(R.id.edtFirstName).setText(first)
        findViewById<EditText>(R.id.edtLastName).setText(last)
        findViewById<EditText>(R.id.edtPhone).setText(phone)
    }

    @Test
    fun createWithCountryBirthdayPhotoAndInvite() {
        val me = loginNewUser(server)
        // The year preference starts off, so the dialog's switch is turned on by hand below.
        MyPreferences.year = false
        val create = openCreate()
        val phone = newPhone()
        create.type("Zoe", "Park", phone)
        create.findViewById<View>(R.id.edtCcode).performClick()
        clickPopupItem("France")
        // "+33" in the field is stored as "33" on the server and placed before the number in the
        // SMS uri.
        assertEquals("+33", create.findViewById<TextView>(R.id.edtCcode).text.toString())
        // The year switch turned on and the picker cancelled: the next pick has the year it shows.
        create.findViewById<View>(R.id.tvDate).performClick()
        idle()
        ShadowDialog.getLatestDialog().run { findViewById<SwitchCompat>(R.id.switchAddYear).isChecked = true; findViewById<View>(R.id.btnCancel).performClick() }
        idle()
        create.findViewById<View>(R.id.tvDate).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDone).performClick()
        // The picked date text must end with DatePickerDialog.DEFAULT_YEAR, the year kept from the
        // cancelled dialog.
        assertTrue(create.findViewById<TextView>(R.id.buttonBirthDateText).text.endsWith(DatePickerDialog.DEFAULT_YEAR.toString()))
        pickPicture(create, create.findViewById(R.id.createNewVelviRenAvatar))
        create.findViewById<View>(R.id.btnDone).performClick()

        // Saving with a phone leads to the invitation dialog, and its root view being found means
        // that dialog is the latest one.
        waitFor("the invitation") { ShadowDialog.getLatestDialog().findViewById<View>(R.id.inviteRoot) != null }
        val zoe = server.everminders(me.userid).single { it.firstname == "Zoe" }
        assertEquals(listOf("Park", "33", phone), listOf(zoe.lastname, zoe.ccode, zoe.phone))
        // The saved date is month 6, day 15, the date the picker shows preset.
        assertTrue(server.events().any { it.everlist == listOf(zoe.everminderid) && it.eventtype == "birthday" && it.month == "6" && it.day == "15" })
        assertNotNull(server.file("profiles/${zoe.everminderid}.png"))

        val invite = ShadowDialog.getLatestDialog()
        assertEquals("Zoe", invite.findViewById<TextView>(R.id.inviteName).text.toString())
        invite.findViewById<View>(R.id.inviteSms).performClick()
        val sms = shadowOf(create).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        // smsto: followed by the code "33" and the number as typed, with no plus.
        assertEquals("smsto:33$phone", sms.dataString)
        // The message names the contact by first name and the logged-in user by full name.
        assertTrue(sms.getStringExtra("sms_body")!!.startsWith("Hi Zoe, Ann Lee wants to remember your special days"))

        // The next create shows the country picked last, and that is the one sent.
        val again = openCreate()
        assertEquals("+33", again.findViewById<TextView>(R.id.edtCcode).text.toString())
        val phone2 = newPhone()
        again.type("Kai", "Moss", phone2)
        again.findViewById<View>(R.id.btnDone).performClick()
        waitFor("Kai") { server.everminders(me.userid).any { it.firstname == "Kai" } }
        assertEquals("33", server.everminders(me.userid).single { it.firstname == "Kai" }.ccode)
    }

    @Test
    fun validationDuplicatesAndEditOnRetry() {
        val me = loginNewUser(server)
        val taken = newPhone()
        await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Zoe", "Park", "1", taken, null, null, null)))
        val create = openCreate()
        // The selection outlives a screen (and a test here): pick the taken number's country.
        create.findViewById<View>(R.id.edtCcode).performClick()
        clickPopupItem("United States")
        val done = create.findViewById<View>(R.id.btnDone)
        fun toastAfterDone(first: String, last: String, phone: String): String {
            create.type(first, last, phone)
            done.performClick()
            waitFor("a message") { ShadowToast.getLatestToast() != null }
            // Resetting after each read makes the next wait see only the toast raised by the next
            // Done.
            return ShadowToast.getTextOfLatestToast().also { ShadowToast.reset() }
        }
        // Empty first name and phone: the check is only that some message appears.
        assertTrue(toastAfterDone("", "Roe", "").isNotEmpty())
        // Lower-case names still match the stored contact, so the duplicate-name check ignores
        // case.
        assertEquals("You already have an VelviRen with this name.", toastAfterDone("zoe", "park", ""))
        // With United States picked, the country code matches the "1" stored with the taken
        // number, so the number counts as already connected.
        assertEquals(create.getString(R.string.phone_number_connected), toastAfterDone("Max", "Roe", taken))
        // A two-digit number is refused as invalid.
        assertEquals("Invalid phone number", toastAfterDone("Max", "Roe", "12"))

        // Without a phone there is no invitation (the main screen is brought back); Done again edits it.
        create.type("Max", "Roe", "")
        done.performClick()
        // The hidden progress bar marks the save as done, so the next Done acts on a settled
        // screen.
        waitFor("Max") { server.everminders(me.userid).any { it.firstname == "Max" } && !create.findViewById<View>(R.id.progressBar).isShown }
        create.findViewById<EditText>(R.id.edtLastName).setText("Rowe")
        // A second Done on the same screen changes the saved record's last name.
        done.performClick()
        waitFor("the edit") { server.everminders(me.userid).any { it.lastname == "Rowe" } }
        // Three first names (the account's own plus the two contacts) show that the second Done
        // edited the record instead of adding one.
        assertEquals(listOf("Ann", "Max", "Zoe"), server.everminders(me.userid).map { it.firstname }.sorted())
    }
}
