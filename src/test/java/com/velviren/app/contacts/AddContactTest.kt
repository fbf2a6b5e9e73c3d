/*
 * Drives the contacts screen end to end: address-book entries are installed, the screen is opened
 * with the permission granted, a row is tapped and a number chosen from its popup, and the
 * presenter's phone analysis decides what opens. The first test covers three cases. A registered
 * number leads to the add screen and a saved entry, an unregistered one leads to a pre-filled
 * create screen, and an unreadable number shows an error. The second test presses done on an entry
 * the server already has.
 */
package com.velviren.app.contacts

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velviren.app.AppTestRunner
import com.velviren.app.R
import com.velviren.app.clickPopupItem
import com.velviren.app.newPhone
import com.velviren.app.group.findText
import com.velviren.app.group.newUser
import com.velviren.app.group.row
import com.velviren.app.ui.AddContactActivity
import com.velviren.app.ui.velviren.createeverminder.CreateVelviRenActivity
import com.velviren.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(AppTestRunner::class)
class AddContactTest {
    private val server = StubServer.start()

    @Test
    fun addRegisteredContactOrCreateOther() {
        val book = AddressBook.install()
        val ritaPhone = newPhone()
        val nickPhone = newPhone()
        newUser("Rosa", ritaPhone, login = false)
        val me = newUser("Ada")
        // This entry has two numbers: the registered user's number written with its country code,
        // and the short "12", used at the end for the error case.
        book.add(21, "Rosa", "Registered", "+1 $ritaPhone", "12")
        // A birthday of the form --MM-DD, with no year.
        book.add(22, "Ned", "Newman", nickPhone, birthday = "--07-09")
        val contacts = openContacts(grant = true)
        val list = contacts.findViewById<View>(R.id.contactsList)
        waitFor("the contacts") { list.findText("Rosa Registered") != null && list.findText("Ned Newman") != null }

        // A registered number: added at once on the add screen.
        list.findText("Rosa Registered")!!.row().performClick()
        clickPopupItem("+1 $ritaPhone")
        // The analysis answers on another thread; peek leaves the intent queued so the next line
        // can take it.
        waitFor("the add screen") { shadowOf(contacts).peekNextStartedActivity() != null }
        val addIntent = shadowOf(contacts).nextStartedActivity
        assertEquals(AddContactActivity::class.java.name, addIntent.component!!.className)
        val add = Robolectric.buildActivity(AddContactActivity::class.java, addIntent).setup().get()
        assertEquals("Rosa", add.findViewById<TextView>(R.id.velvirenInfoFirstName).text.toString())
        add.findViewById<View>(R.id.btnDone).performClick()
        waitFor("the add") { add.isFinishing }
        val rita = server.everminders(me.userid).single { it.firstname == "Rosa" }
        // The stored phone is the analysed national number, without the "+1 " the address book
        // showed.
        assertEquals(ritaPhone, rita.phone)
        // The address book's contact id, 21, travels with the entry.
        assertEquals("21", rita.contactid)
        waitFor("the row marked added") {
            val icon = list.findText("Rosa Registered")!!.row().findViewById<ImageView>(R.id.imvAddContent)
            // The row's icon switches to the added drawable once the entry exists.
            shadowOf(icon.drawable).createdFromResId == R.drawable.added
        }

        // Anyone else: the create screen, filled from the address book.
        list.findText("Ned Newman")!!.row().performClick()
        clickPopupItem(nickPhone)
        waitFor("the create screen") { shadowOf(contacts).peekNextStartedActivity() != null }
        val createIntent = shadowOf(contacts).nextStartedActivity
        assertEquals(CreateVelviRenActivity::class.java.name, createIntent.component!!.className)
        val create = Robolectric.buildActivity(CreateVelviRenActivity::class.java, createIntent).setup().get()
        val root = create.window.decorView
        assertNotNull(root.findText("Ned"))
        assertNotNull(root.findText("Newman"))
        // The create screen fills its fields, but nothing is saved on the server yet.
        assertTrue(server.everminders(me.userid).none { it.firstname == "Ned" })

        // A number the server can't read: the message, and no screen opens.
        list.findText("Rosa Registered")!!.row().performClick()
        clickPopupItem("12")
        waitFor("the error") { ShadowToast.getTextOfLatestToast() == "Error analyzing number: phonenumber-invalid" }
        // Nothing was started after the failed analysis.
        assertNull(shadowOf(contacts).nextStartedActivity)
    }

    /** A known error (the number is already in the list) leaves the screen open, and done still sends. */
    @Test
    fun doneSendsAgainAfterKnownError() {
        val book = AddressBook.install()
        val phone = newPhone()
        newUser("Rosa", phone, login = false)
        newUser("Ada")
        book.add(31, "Rosa", "Again", "+1 $phone")
        val contacts = openContacts(grant = true)
        val list = contacts.findViewById<View>(R.id.contactsList)
        waitFor("the contact") { list.findText("Rosa Again") != null }
        list.findText("Rosa Again")!!.row().performClick()
        clickPopupItem("+1 $phone")
        waitFor("the add screen") { shadowOf(contacts).peekNextStartedActivity() != null }
        val addIntent = shadowOf(contacts).nextStartedActivity
        val first = Robolectric.buildActivity(AddContactActivity::class.java, addIntent).setup().get()
        first.findViewById<View>(R.id.btnDone).performClick()
        waitFor("the add") { first.isFinishing }
        // The same intent again, now for a number the server already has for this user.
        val add = Robolectric.buildActivity(AddContactActivity::class.java, addIntent).setup().get()
        repeat(2) {
            // Clearing toasts first makes each wait see the toast from this tap, not the one from
            // the previous tap.
            ShadowToast.reset()
            add.findViewById<View>(R.id.btnDone).performClick()
            waitFor("the message") { ShadowToast.getTextOfLatestToast() == add.getString(R.string.phone_number_connected) }
        }
        // Both errors left the screen open.
        assertFalse(add.isFinishing)
    }
}
