/*
 * Robolectric tests of the screen that edits one entry in the user's list, run against the HTTPS
 * server that StubServer.start() runs in this JVM. Each test signs in a new user through
 * loginNewUser, adds entries with VelviRenApi, then walks the UI from the EverMinders tab to the
 * details screen and into the form through openEdit. Outcomes are checked in the server's records,
 * the latest toast or the latest dialog.
 */
package com.velviren.app.velviren

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velviren.app.AppTestRunner
import com.velviren.app.R
import com.velviren.app.await
import com.velviren.app.newPhone
import com.velviren.app.pickPicture
import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.velviren.AddVelviRen
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.ui.velviren.editeverminder.EditVelviRenActivity
import com.velviren.app.ui.velviren.everminderinfo.VelviRenInfoActivity
import com.velviren.app.unhandledErrors
import com.velviren.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(AppTestRunner::class)
class EditVelviRenTest {
    /**
     * start() returns the server already running in this JVM, and this class never calls reset, so
     * each test works only with its own new user.
     */
    private val server = StubServer.start()

    /**
     * Waits for the details screen to show the first name, taps Edit, and starts the activity that
     * tap fired. It returns the form only once its first-name field holds that name, so callers
     * can read and change a filled form.
     */
    private fun VelviRenInfoActivity.openEdit(first: String): EditVelviRenActivity {
        waitFor("the info") { findViewById<TextView>(R.id.velvirenInfoFirstName).text.toString() == first }
        findViewById<View>(R.id.velvirenInfoEdit).performClick()
        return startNext(this, EditVelviRenActivity::class.java).also { edit ->
            waitFor("the form") { edit.findViewById<EditText>(R.id.edtFirstName).text.toString() == first }
        }
    }

    private fun EditVelviRenActivity.field(id: Int) = findViewById<EditText>(id)

    @Test
    fun editThenDelete() {
        val me = loginNewUser(server)
        val phone = newPhone()
        await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Zoe", "Park", "1", phone, null, null, null)))
        val info = openEverMindersTab().openDetails("Zoe Park")
        val edit = info.openEdit("Zoe")
        assertEquals(phone, edit.field(R.id.edtPhone).text.toString())
        val newPhone = newPhone()
        edit.field(R.id.edtLastName).setText("Parker")
        edit.field(R.id.edtPhone).setText(newPhone)
        edit.findViewById<View>(R.id.btnDone).performClick()
        // The new number matches no registered user, so the server's edit reply carries an
        // invitation text. The test closes the invitation dialog with the invite-later choice.
        waitFor("the invitation") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.inviteLater) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.inviteLater).performClick()
        assertTrue(edit.isFinishing)
        val zoe = server.everminders(me.userid).single { it.firstname == "Zoe" }
        assertEquals(listOf("Parker", newPhone), listOf(zoe.lastname, zoe.phone))

        val again = info.openEdit("Zoe")
        again.findViewById<View>(R.id.editVelviRenDelete).performClick()
        // Runs queued main-thread work so the confirmation dialog exists before getLatestDialog is
        // read; groupNameSave is its confirm button.
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.groupNameSave).performClick()
        waitFor("the main screen") { shadowOf(again).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
        assertTrue(server.everminders(me.userid).none { it.firstname == "Zoe" })
    }

    @Test
    fun invalidPhoneTakenPhoneAndDeletingYourself() {
        loginNewUser(server)
        val taken = newPhone()
        await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Zoe", "Park", "1", taken, null, null, null)))
        await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Max", "Roe", null, null, null, null, null)))
        val main = openEverMindersTab()
        val edit = main.openDetails("Max Roe").openEdit("Max")
        // Clears earlier toasts first, so the wait ends on the toast from this tap rather than an
        // old one.
        fun toastAfterDone(phone: String): String {
            ShadowToast.reset()
            edit.field(R.id.edtPhone).setText(phone)
            edit.findViewById<View>(R.id.btnDone).performClick()
            waitFor("a message") { ShadowToast.getLatestToast() != null }
            return ShadowToast.getTextOfLatestToast()
        }
        // "12" can never pass the server's phone() either, because a national number needs 4 to 14
        // digits and this has two.
        assertEquals("Invalid phone number", toastAfterDone("12"))
        // Zoe's entry already holds this number, so saving Max with it trips the server's
        // duplicate check ("existing phonenumber").
        assertEquals(edit.getString(R.string.phone_number_connected), toastAfterDone(taken))

        // "Ann Lee" is the user's own entry, named by loginNewUser's defaults. The server refuses
        // to delete the entry named by the user's everminderid.
        val mine = main.openDetails("Ann Lee").openEdit("Ann")
        // A refused delete leaves the button working: the second tap is refused again.
        repeat(2) {
            ShadowToast.reset()
            mine.findViewById<View>(R.id.editVelviRenDelete).performClick()
            idle()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.groupNameSave).performClick()
            waitFor("a message") { ShadowToast.getLatestToast() != null }
            assertEquals("You can't delete yourself!", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun infoThatFailsToLoadShowsANotice() {
        loginNewUser(server)
        assertEquals(emptyList<Throwable>(), unhandledErrors {
            // "em" carries the entry id, as VelviRenInfoTest asserts for the Edit tap. "none"
            // matches no entry, so loading fails.
            val intent = Intent(RuntimeEnvironment.getApplication(), EditVelviRenActivity::class.java).putExtra("em", "none")
            val edit = Robolectric.buildActivity(EditVelviRenActivity::class.java, intent).setup().get()
            waitFor("a notice") { ShadowToast.getLatestToast() != null && edit.findViewById<View>(R.id.progressBar).visibility == View.GONE }
            assertEquals(edit.getString(R.string.no_internet_no_changes_msg), ShadowToast.getTextOfLatestToast())
        })
    }

    @Test
    fun pictureAfterAFailedOneIsUploaded() {
        loginNewUser(server)
        val zoeId = await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Zoe", "Park", null, null, null, null, null))).everminderid
        val edit = openEverMindersTab().openDetails("Zoe Park").openEdit("Zoe")
        // The first pick uses readable = false, so it fails. The second, readable pick must still
        // reach the server, which stores it as profiles/<everminderid>.png.
        pickPicture(edit, edit.findViewById(R.id.editVelviRenCamera), readable = false)
        pickPicture(edit, edit.findViewById(R.id.editVelviRenCamera))
        waitFor("the uploaded photo") { server.file("profiles/$zoeId.png") != null }
    }
}
