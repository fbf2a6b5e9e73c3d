/*
 * Checks that an admin can drop their own admin role from the group info screen. Rae creates
 * Quilters, adds Bob's contact entry to it and makes Bob an admin. Tapping her own member row
 * opens a dialog offering "Remove Admin", which starts RemoveAdminActivity. Confirming there
 * finishes that activity with RESULT_OK. Afterwards StubServer holds Bob as the only admin, while
 * Rae is still a member.
 */
package com.velviren.app.group

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.velviren.app.AppTestRunner
import com.velviren.app.R
import com.velviren.app.ui.group.removeadmin.RemoveAdminActivity
import com.velviren.app.newPhone
import com.velviren.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer

@RunWith(AppTestRunner::class)
class RemoveAdminTest {
    /**
     * The server is held so its stored groups can be inspected after the UI flow.
     */
    private val server = StubServer.start()

    @Test
    fun removeOwnAdmin() {
        val bobPhone = newPhone()
        // Bob is created without logging in, so Rae, created next, becomes the signed-in user.
        val bob = newUser("Bob", bobPhone, login = false)
        val me = newUser("Rae")
        val bobEntry = api(me, "addVelviren", "firstname" to "Bob", "lastname" to "Buddy", "phonenumber" to bobPhone, "ccode" to "1")["everminderid"].asString
        val group = api(me, "createGroup", "groupname" to "Quilters")["groupid"].asString
        api(me, "addToGroup", "groupid" to group, "everminderid" to bobEntry)
        // The final assertion expects Bob alone in admins, so Rae, as creator, is expected to
        // start as an admin beside him.
        api(me, "editGroupAdmin", "groupid" to group, "adminuserid" to bob.userid, "status" to "add")
        api(me, "createGroup", "groupname" to "Knitters")
        val info = openGroupInfo("Quilters")
        val root = info.window.decorView
        waitFor("my row") { root.findText("Rae Tester") != null }
        // Tapping groupMemberLayout in her row opens a dialog, which ShadowDialog.getLatestDialog
        // returns.
        root.findText("Rae Tester")!!.row().findViewById<View>(R.id.groupMemberLayout).performClick()
        val admin = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.velvirenInfoAdmin)
        assertEquals("Remove Admin", admin.text.toString())
        admin.performClick()
        val intent = shadowOf(info).nextStartedActivity
        assertEquals(RemoveAdminActivity::class.java.name, intent.component!!.className)

        val remove = Robolectric.buildActivity(RemoveAdminActivity::class.java, intent).setup().get()
        remove.findViewById<View>(R.id.btn_remove).performClick()
        // waitFor polls until the activity finishes, which comes after the server replies.
        waitFor("the admin removed") { remove.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(remove).resultCode)
        val g = server.groups().single { it.groupid == group }
        assertEquals(setOf(bob.userid), g.admins)
        // Rae's everminderid must still be in members: she keeps her membership and loses only the
        // role.
        assertEquals(true, me.everminderid in g.members)
    }
}
