/*
 * Imports a test address book through the contacts screen and checks both the list and what the
 * server stored. openContacts walks the user's path from the main screen's second tab through the
 * permissions screen to the contacts screen, then answers its READ_CONTACTS request with a grant
 * or a denial. Both tests call it after preparing the server and, for the import, the address
 * book. The refusal test checks that the server's stored list is emptied and that the settings
 * button opens the app's details page.
 */
package com.velviren.app.contacts

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.velviren.app.AppTestRunner
import com.velviren.app.R
import com.velviren.app.newPhone
import com.velviren.app.group.api
import com.velviren.app.group.findText
import com.velviren.app.group.newUser
import com.velviren.app.group.row
import com.velviren.app.ui.contacts.ContactsActivity
import com.velviren.app.ui.contacts.PermissionsActivity
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.waitFor
import kotlinx.android.synthetic.main.main_activity_layout.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Opens the contacts screen as a user does without the permission, and answers the permission request. */
fun openContacts(grant: Boolean): Activity {
    val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent()).setup().get()
    main.tabLayout.getTabAt(1)!!.select()
    main.btnContactList.performClick()
    val permissions = Robolectric.buildActivity(PermissionsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    permissions.findViewById<View>(R.id.permissionsNext).performClick()
    assertTrue(permissions.isFinishing)
    val next = shadowOf(permissions).nextStartedActivity
    assertEquals(ContactsActivity::class.java.name, next.component!!.className)
    val contacts = Robolectric.buildActivity(ContactsActivity::class.java, next).setup().get()
    // The request may come after setup returns, so it is polled.
    waitFor("the permission request") { shadowOf(contacts).lastRequestedPermission != null }
    val request = shadowOf(contacts).lastRequestedPermission
    assertEquals(listOf(Manifest.permission.READ_CONTACTS), request.requestedPermissions.toList())
    // The grant goes into the application first, so later permission checks agree with the result
    // delivered below.
    if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
    val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    // Robolectric shows no dialog, so the result is handed to the activity directly.
    contacts.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    // The system's permission dialog is not a screen of the app.
    while (shadowOf(contacts).nextStartedActivity != null) Unit
    // Each nextStartedActivity call removes one intent, so the loop left the queue empty and
    // callers see only screens started after this point.
    return contacts
}

fun Activity.searchBox() = (findViewById<ViewGroup>(R.id.searchableSearch).getChildAt(0) as EditText)

@RunWith(AppTestRunner::class)
class ContactsImportTest {
    private val server = StubServer.start()

    @Test
    fun importAndList() {
        val book = AddressBook.install()
        val ritaPhone = newPhone()
        val annaPhone = newPhone()
        newUser("Rita", ritaPhone, login = false)
        val me = newUser("Ivy")
        // This number is on the user's list before the import, so its row should show as added.
        api(me, "addVelviren", "firstname" to "Anna", "lastname" to "Added", "phonenumber" to annaPhone, "ccode" to "1")
        book.add(11, "Rita", "Registered", ritaPhone)
        // In the address book this number carries the "+1 " prefix, unlike the server's copy.
        book.add(12, "Anna", "Added", "+1 $annaPhone")
        // This contact has a full-date birthday and a number nobody registered.
        book.add(13, "Nick", "New", newPhone(), birthday = "1988-02-03")

        val contacts = openContacts(grant = true)
        val list = contacts.findViewById<View>(R.id.contactsList)
        waitFor("the contacts") { list.findText("Nick New") != null && list.findText("Rita Registered") != null }
        assertEquals(View.GONE, contacts.findViewById<View>(R.id.contactsPermission).visibility)

        val rita = list.findText("Rita Registered")!!.row()
        assertEquals(View.VISIBLE, rita.findViewById<View>(R.id.imvIsVelviRen).visibility)
        val anna = list.findText("Anna Added")!!.row()
        assertEquals(R.drawable.added, shadowOf(anna.findViewById<ImageView>(R.id.imvAddContent).drawable).createdFromResId)
        // An added entry shows "pending" in the birthday slot.
        assertEquals("pending", anna.findViewById<android.widget.TextView>(R.id.tvMissingBirthday).text)
        val nick = list.findText("Nick New")!!.row()
        assertEquals(View.GONE, nick.findViewById<View>(R.id.imvIsVelviRen).visibility)
        // With neither a registered number nor a list entry, both marks stay hidden.
        assertEquals(View.GONE, nick.findViewById<View>(R.id.tvMissingBirthday).visibility)

        // Lowercase, as the search compares lowercased text.
        contacts.searchBox().setText("nick")
        waitFor("the search") { list.findText("Rita Registered") == null && list.findText("Nick New") != null }

        // The address book went to the server: it matched each number against its users.
        val stored = api(me, "sendContacts", "samecontacts" to "1", body = """{"status":"last"}""")["contacts"].asJsonArray
        assertEquals(setOf("11", "12", "13"), stored.map { it.asJsonObject["contactid"].asString }.toSet())

        // Opened again with the same address book, the screen sends the short "same contacts" form.
        newUser("Nick", phone = stored.first { it.asJsonObject["contactid"].asString == "13" }.asJsonObject["phone"].asString, login = false)
        // The new screen must learn of the registration from the server's reply, since nothing on
        // the device changed.
        val again = Robolectric.buildActivity(ContactsActivity::class.java).setup().get()
        waitFor("Nick now registered") {
            again.findViewById<View>(R.id.contactsList).findText("Nick New")?.row()?.findViewById<View>(R.id.imvIsVelviRen)?.visibility == View.VISIBLE
        }
    }

    @Test
    fun refusedPermission() {
        val me = newUser("Noel")
        // The server starts with one stored contact, so an emptied list shows the refusal was
        // reported.
        api(me, "sendContacts", body = """{"contacts":[{"contactid":"1","firstname":"Old","lastname":"Entry","phonenumbers":["${newPhone()}"],"emails":[]}]}""")
        val contacts = openContacts(grant = false)
        waitFor("the no-permission text") { contacts.findViewById<View>(R.id.contactsPermission).isShown }
        assertEquals(View.GONE, contacts.findViewById<View>(R.id.contactsList).visibility)
        // The server was told: it forgot the stored address book.
        waitFor("the no permission call") {
            api(me, "sendContacts", "samecontacts" to "1", body = """{"status":"last"}""")["contacts"].asJsonArray.size() == 0
        }
        contacts.findViewById<View>(R.id.contactsSettings).performClick()
        val settings = shadowOf(contacts).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + contacts.packageName, settings.data.toString())
    }
}
