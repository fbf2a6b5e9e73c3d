/*
 * Tests group creation from the Groups tab, together with the shared choose helper that the group
 * tests use to answer the everminder chooser. choose waits for the host's start-for-result request
 * and runs ChooseEverMindersActivity on that same intent. It then ticks each name's row, presses
 * next and hands the chooser's result code and intent back to the host, as a return from the
 * chooser would. The tests set up data through api calls as the logged-in user, then check the
 * stub server's groups.
 */
package com.velviren.app.group

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.velviren.app.AppTestRunner
import com.velviren.app.R
import com.velviren.app.ui.chooseeverminders.ChooseEverMindersActivity
import com.velviren.app.ui.group.creategroup.CreateGroupActivity
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.newPhone
import com.velviren.app.waitFor
import kotlinx.android.synthetic.main.main_activity_layout.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/** Runs the everminder chooser [host] opened, ticks [names] and hands its answer back to [host]. */
fun choose(host: Activity, vararg names: String) {
    waitFor("the chooser") { shadowOf(host).peekNextStartedActivityForResult() != null }
    val request = shadowOf(host).nextStartedActivityForResult
    // This fails early if the host opened something other than the chooser.
    assertEquals(ChooseEverMindersActivity::class.java.name, request.intent.component!!.className)
    val chooser = Robolectric.buildActivity(ChooseEverMindersActivity::class.java, request.intent).setup().get()
    val root = chooser.window.decorView
    for (name in names) {
        // Rows appear only after the chooser loads its list, so each name is waited for before its
        // row is ticked.
        waitFor(name) { root.findText(name) != null }
        root.findText(name)!!.row().findViewById<View>(R.id.chooseVelviRenFrame).performClick()
    }
    chooser.findViewById<View>(R.id.btn_next).performClick()
    // Next is expected to finish the chooser, which fixes the result handed back below.
    assertEquals(true, chooser.isFinishing)
    // receiveResult finds the request code from the original intent and delivers the result to the
    // host's onActivityResult.
    shadowOf(host).receiveResult(request.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
}

@RunWith(AppTestRunner::class)
class CreateGroupTest {
    private val server = StubServer.start()

    private fun openCreate(): CreateGroupActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent()).setup().get()
        // The tab at index 2 carries the mainAddGroup button, and the intent it starts is then run
        // as CreateGroupActivity.
        main.tabLayout.getTabAt(2)!!.select()
        main.mainAddGroup.performClick()
        return Robolectric.buildActivity(CreateGroupActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun createWithMembers() {
        val me = newUser("Carl")
        val bea = api(me, "addVelviren", "firstname" to "Bea", "lastname" to "Member", "phonenumber" to newPhone(), "ccode" to "1")["everminderid"].asString
        val dan = api(me, "addVelviren", "firstname" to "Dan", "lastname" to "Member")["everminderid"].asString
        val create = openCreate()
        create.findViewById<EditText>(R.id.edtGroupName).setText("Climbers")
        val members = create.findViewById<View>(R.id.multiSelectButton)
        // "Add Person" sits inside a row of the member picker, and clicking that row opens the
        // chooser.
        members.findText("Add Person")!!.row().performClick()
        choose(create, "Bea Member", "Dan Member")
        // The chosen people show in the picker by first name once the result has been handled.
        waitFor("the chosen members") { members.findText("Bea") != null && members.findText("Dan") != null }

        create.findViewById<View>(R.id.btnDone).performClick()
        waitFor("the group") { create.isFinishing }
        assertEquals("Group Created", ShadowToast.getTextOfLatestToast())
        val group = server.groups().single { it.groupname == "Climbers" && me.everminderid in it.members }
        // Members may be added after the group itself is created, so the set is polled until it
        // holds the creator and both chosen people.
        waitFor("the members added") { group.members.toSet() == setOf(me.everminderid, bea, dan) }
        // Only the creator is made an admin.
        assertEquals(setOf(me.userid), group.admins)
    }

    @Test
    fun nameRules() {
        val me = newUser("Nora")
        api(me, "createGroup", "groupname" to "Painters")
        val create = openCreate()
        val name = create.findViewById<EditText>(R.id.edtGroupName)
        val done = create.findViewById<View>(R.id.btnDone)
        // Each pair is a name that must be refused and the message for it. "PAINTERS" clashes with
        // the existing "Painters", so the duplicate check is expected to ignore case.
        for ((typed, message) in listOf(
                "Ab" to "The group name must have at least three letters.",
                "A".repeat(31) to "The group name cannot be longer than thirty letters.",
                "PAINTERS" to "You already have a group with this name.")) {
            // Resetting the toast record makes each wait see only this attempt's message.
            ShadowToast.reset()
            name.setText(typed)
            done.performClick()
            waitFor(message) { ShadowToast.getTextOfLatestToast() == message }
        }
        // No attempt may close the screen or create a group, so the count stays at the one group
        // made through the API.
        assertFalse(create.isFinishing)
        assertEquals(1, server.groups().count { me.everminderid in it.members })
    }
}
