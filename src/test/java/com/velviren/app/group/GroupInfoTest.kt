/*
 * Drives the group info screen through renaming, events, adding and removing members, admin
 * changes, leaving and deleting, and checks each step against the stub server's group records.
 * openGroupInfo goes from the main screen's group list to GroupInfoActivity and waits until the
 * toolbar shows the name. confirm answers the shared yes/no dialog, and startedMain looks for a
 * return to the main screen among the intents the info screen started. Two tests change the group
 * behind the screen through a second admin's api calls, so the first leave or delete fails, then
 * check that a retry still works.
 */
package com.velviren.app.group

import android.app.Dialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velviren.app.AppTestRunner
import com.velviren.app.R
import com.velviren.app.ui.common.Toolbar
import com.velviren.app.ui.event.events.EventsActivity
import com.velviren.app.ui.group.editgroup.GroupMembersView
import com.velviren.app.ui.group.groupinfo.GroupInfoActivity
import com.velviren.app.ui.group.groupinfo.GroupInfoFragment
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.newPhone
import com.velviren.app.waitFor
import kotlinx.android.synthetic.main.main_activity_layout.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/** Opens a group's info screen from the Groups tab list, as a tap on its row does. */
fun openGroupInfo(name: String): GroupInfoActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent()).setup().get()
    // Index 2 is the tab holding groupsList, and the group's row is found by its name once the
    // list has loaded.
    main.tabLayout.getTabAt(2)!!.select()
    val list = main.findViewById<View>(R.id.groupsList)
    waitFor("the group $name") { list.findText(name) != null }
    list.findText(name)!!.row().performClick()
    // The row tap is only recorded, so the info screen is built from that started intent.
    val info = Robolectric.buildActivity(GroupInfoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    // A title equal to the name shows the group's data has arrived, not just the empty screen.
    waitFor("the group loaded") { info.findViewById<Toolbar>(R.id.toolbar).title == name }
    return info
}

/** Whether [info] has started the main screen (the screens it started before are passed over). */
fun startedMain(info: GroupInfoActivity) =
        generateSequence { shadowOf(info).nextStartedActivity }.any { it.component?.className == MainActivity::class.java.name }

/** Answers "yes" in the confirmation dialog shown last. */
fun confirm(message: String) {
    val dialog = ShadowDialog.getLatestDialog()
    // Every confirmation reuses the rename dialog's views: the question is in groupNameTitle and
    // the yes button is groupNameSave.
    assertEquals(message, dialog.findViewById<TextView>(R.id.groupNameTitle).text.toString())
    dialog.findViewById<View>(R.id.groupNameSave).performClick()
}

@RunWith(AppTestRunner::class)
class GroupInfoTest {
    private val server = StubServer.start()

    @Test
    fun renameEventsAddAndDelete() {
        val me = newUser("Gil")
        val bea = api(me, "addVelviren", "firstname" to "Bess", "lastname" to "Member", "day" to "4", "month" to "6")["everminderid"].asString
        val dan = api(me, "addVelviren", "firstname" to "Dora", "lastname" to "Member")["everminderid"].asString
        val group = api(me, "createGroup", "groupname" to "Walkers")["groupid"].asString
        api(me, "addToGroup", "groupid" to group, "everminderid" to bea)
        api(me, "createGroup", "groupname" to "Runners")
        val info = openGroupInfo("Walkers")
        val root = info.window.decorView
        // The creator is a member as well, so one added person gives two members.
        waitFor("the members") { root.findText("2 members in this group") != null && root.findText("Bess Member") != null }
        assertEquals("2 upcoming events", info.findViewById<TextView>(R.id.groupInfoEventCount).text.toString())
        // With this user as the only admin the leave button stays hidden; memberDialogAndLeave
        // shows it appearing once there is a second admin.
        assertEquals(View.GONE, info.findViewById<View>(R.id.groupInfoLeave).visibility)

        val events = info.findViewById<RecyclerView>(R.id.groupInfoEvents)
        waitFor("the events") { events.childCount == 2 }
        events.getChildAt(0).performClick()
        // Tapping an event row starts the group's events list.
        assertEquals(EventsActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)

        info.findViewById<View>(R.id.groupInfoEdit).performClick()
        val rename = ShadowDialog.getLatestDialog()
        rename.findViewById<EditText>(R.id.groupNameText).setText("Trekkers")
        rename.findViewById<View>(R.id.groupNameSave).performClick()
        // The server is checked before the toolbar, so the new title is known to follow the saved
        // name.
        waitFor("the new name") { server.groups().single { it.groupid == group }.groupname == "Trekkers" }
        waitFor("the title") { info.findViewById<Toolbar>(R.id.toolbar).title == "Trekkers" }

        info.findViewById<View>(R.id.groupInfoAdd).performClick()
        choose(info, "Dora Member")
        // The same order applies here: the server membership first, then the count shown on
        // screen.
        waitFor("Dora added") { dan in server.groups().single { it.groupid == group }.members }
        waitFor("3 members shown") { root.findText("3 members in this group") != null }

        info.findViewById<View>(R.id.groupInfoDelete).performClick()
        confirm("Are you sure you want to delete this group?")
        waitFor("the group deleted") { server.groups().none { it.groupid == group } }
        // Once the group is deleted, the info screen is expected to start the main screen.
        waitFor("back to the main screen") { startedMain(info) }
    }

    @Test
    fun memberDialogAndLeave() {
        val bobPhone = newPhone()
        // The other user registers with the phone later given to the list entry, so that entry
        // stands for his account and he can be made an admin by user id.
        val bob = newUser("Bob", bobPhone, login = false)
        val me = newUser("Meg")
        val bobEntry = api(me, "addVelviren", "firstname" to "Bob", "lastname" to "Buddy", "phonenumber" to bobPhone, "ccode" to "1")["everminderid"].asString
        val cal = api(me, "addVelviren", "firstname" to "Cal", "lastname" to "Buddy")["everminderid"].asString
        val group = api(me, "createGroup", "groupname" to "Singers")["groupid"].asString
        api(me, "addToGroup", "groupid" to group, "everminderid" to bobEntry)
        api(me, "addToGroup", "groupid" to group, "everminderid" to cal)
        api(me, "createGroup", "groupname" to "Band")
        val info = openGroupInfo("Singers")
        val root = info.window.decorView
        fun serverGroup() = server.groups().single { it.groupid == group }
        val members = info.findViewById<GroupMembersView>(R.id.rvMembers)
        fun tapMember(name: String): Dialog {
            // The list scrolls to the member's adapter position first, because RecyclerView only
            // has views for rows on screen and findText sees only those.
            members.scrollToPosition(members.groupAdapter.items.indexOfFirst { "${it.firstname} ${it.lastname}" == name })
            waitFor(name) { root.findText(name) != null }
            root.findText(name)!!.row().findViewById<View>(R.id.groupMemberLayout).performClick()
            return ShadowDialog.getLatestDialog()
        }

        var dialog = tapMember("Bob Buddy")
        val admin = dialog.findViewById<TextView>(R.id.velvirenInfoAdmin)
        assertEquals("Make Admin", admin.text.toString())
        // Making someone an admin takes effect with no confirmation; removing an admin, below,
        // asks first.
        admin.performClick()
        waitFor("Bob made admin") { bob.userid in serverGroup().admins }
        waitFor("the label") { admin.text.toString() == "Remove Admin" }
        admin.performClick()
        confirm("Are you sure you want to remove this Admin?")
        waitFor("Bob no admin") { bob.userid !in serverGroup().admins }
        waitFor("the label back") { admin.text.toString() == "Make Admin" }

        // The member dialog stays open through the admin changes, so it is dismissed before the
        // next member is tapped.
        dialog.dismiss()
        dialog = tapMember("Cal Buddy")
        dialog.findViewById<View>(R.id.velvirenInfoDelete).performClick()
        confirm("Are you sure you want to remove this VelviRen?")
        waitFor("Cal removed") { cal !in serverGroup().members }
        waitFor("2 members shown") { root.findText("2 members in this group") != null }
        // Removing a member also closes that member's dialog.
        assertFalse(dialog.isShowing)

        // With another admin, the leave button shows and takes this user out of the group.
        dialog = tapMember("Bob Buddy")
        dialog.findViewById<View>(R.id.velvirenInfoAdmin).performClick()
        waitFor("Bob admin again") { bob.userid in serverGroup().admins }
        waitFor("the leave button") { info.findViewById<View>(R.id.groupInfoLeave).visibility == View.VISIBLE }
        dialog.dismiss()
        info.findViewById<View>(R.id.groupInfoLeave).performClick()
        confirm("Are you sure you want to leave this group?")
        // Leaving takes this user out of both the member list and the admin list, while the other
        // admin stays.
        waitFor("left") { me.everminderid !in serverGroup().members && me.userid !in serverGroup().admins }
        waitFor("back to the main screen") { startedMain(info) }
        assertTrue(bob.userid in serverGroup().admins)
    }

    /** A group of this user and Bob (a user too), both admins; gives this user, Bob and the group's id. */
    private fun groupWithBob(name: String): Triple<StubServer.User, StubServer.User, String> {
        val bobPhone = newPhone()
        val bob = newUser("Bob", bobPhone, login = false)
        val me = newUser("Uma")
        val bobEntry = api(me, "addVelviren", "firstname" to "Bob", "lastname" to "Buddy", "phonenumber" to bobPhone, "ccode" to "1")["everminderid"].asString
        val group = api(me, "createGroup", "groupname" to name)["groupid"].asString
        api(me, "addToGroup", "groupid" to group, "everminderid" to bobEntry)
        // Making the other user an admin lets the leave button show, and lets him change this
        // user's standing behind the screen.
        api(me, "editGroupAdmin", "groupid" to group, "adminuserid" to bob.userid, "status" to "add")
        api(me, "createGroup", "groupname" to "Other $name")
        return Triple(me, bob, group)
    }

    /** A leave that fails (Bob took this user out meanwhile) leaves the button working for the next try. */
    @Test
    fun leaveAgainAfterAFailedLeave() {
        val (me, bob, group) = groupWithBob("Rowers")
        val info = openGroupInfo("Rowers")
        // The other admin removes this user on the server after the screen has loaded, so the
        // screen still offers leaving.
        api(bob, "deleteFromGroup", "groupid" to group, "everminderid" to me.everminderid)
        info.findViewById<View>(R.id.groupInfoLeave).performClick()
        confirm("Are you sure you want to leave this group?")
        // The refused request shows the generic error message.
        waitFor("the error") { ShadowToast.getTextOfLatestToast() == "An unknown error has occurred." }

        // Adding the user back makes the next leave valid, and the same button must still send it.
        api(bob, "addToGroup", "groupid" to group, "everminderid" to me.everminderid)
        info.findViewById<View>(R.id.groupInfoLeave).performClick()
        confirm("Are you sure you want to leave this group?")
        waitFor("left") { me.everminderid !in server.groups().single { it.groupid == group }.members }
        waitFor("back to the main screen") { startedMain(info) }
    }

    /** A delete that fails (Bob took this user's admin meanwhile) leaves the button working for the next try. */
    @Test
    fun deleteAgainAfterAFailedDelete() {
        val (me, bob, group) = groupWithBob("Sailors")
        val info = openGroupInfo("Sailors")
        // This user's admin right is removed behind the screen, so the delete request is refused.
        api(bob, "editGroupAdmin", "groupid" to group, "adminuserid" to me.userid, "status" to "remove")
        info.findViewById<View>(R.id.groupInfoDelete).performClick()
        confirm("Are you sure you want to delete this group?")
        waitFor("the error") { ShadowToast.getTextOfLatestToast() == "An unknown error has occurred." }

        // Restoring the admin right makes the retried delete succeed through the same button.
        api(bob, "editGroupAdmin", "groupid" to group, "adminuserid" to me.userid, "status" to "add")
        info.findViewById<View>(R.id.groupInfoDelete).performClick()
        confirm("Are you sure you want to delete this group?")
        waitFor("the group deleted") { server.groups().none { it.groupid == group } }
        waitFor("back to the main screen") { startedMain(info) }
    }

    /** Events redrawn while a shorter list is still being diffed show the displayed list. */
    @Test
    fun eventsRedrawnWhileAShorterListIsDiffed() {
        val me = newUser("Ida")
        val bea = api(me, "addVelviren", "firstname" to "Bess", "lastname" to "Member", "day" to "4", "month" to "6")["everminderid"].asString
        val group = api(me, "createGroup", "groupname" to "Hikers")["groupid"].asString
        api(me, "addToGroup", "groupid" to group, "everminderid" to bea)
        api(me, "createGroup", "groupname" to "Climbers")
        val info = openGroupInfo("Hikers")
        val events = info.findViewById<RecyclerView>(R.id.groupInfoEvents)
        waitFor("the events") { events.childCount == 2 }
        // The fragment holds the loaded group, whose groupEvents gives the list to shorten.
        val fragment = info.supportFragmentManager.findFragmentById(R.id.groupInfoFrame) as GroupInfoFragment
        (events.adapter as GroupInfoFragment.EventsAdapter).submitList(fragment.group.groupEvents.take(1).toMutableList())
        // Changes are announced at both old positions while the list just submitted has only one
        // item.
        events.adapter!!.notifyItemRangeChanged(0, 2)
        // Measuring and laying out at the current size forces an immediate layout pass, rebinding
        // those positions before the shorter list is applied.
        events.measure(View.MeasureSpec.makeMeasureSpec(events.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(events.height, View.MeasureSpec.EXACTLY))
        events.layout(events.left, events.top, events.right, events.bottom)
        // Once the new list is applied, the adapter holds the single event.
        waitFor("one event") { events.adapter!!.itemCount == 1 }
    }
}
