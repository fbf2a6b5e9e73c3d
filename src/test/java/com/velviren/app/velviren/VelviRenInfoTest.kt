/*
 * Robolectric tests of the details screen for one entry, run against the server from
 * StubServer.start(). The first test checks the loaded fields, shared groups and events, both
 * invitation routes, a photo upload, and the Edit and new-event buttons. The second opens the same
 * screen from a group's member list, makes the member an admin, removes that role, and removes
 * them from the group. The remaining tests invite an entry with no phone and upload a photo after
 * a failed pick.
 */
package com.velviren.app.velviren

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velviren.app.AppTestRunner
import com.velviren.app.R
import com.velviren.app.await
import com.velviren.app.newPhone
import com.velviren.app.pickPicture
import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.velviren.AddVelviRen
import com.velviren.app.ui.event.createevent.CreateEventActivity
import com.velviren.app.ui.group.groupinfo.GroupInfoActivity
import com.velviren.app.ui.sources.GroupSource
import com.velviren.app.ui.velviren.editeverminder.EditVelviRenActivity
import com.velviren.app.ui.velviren.everminderinfo.VelviRenInfoActivity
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
class VelviRenInfoTest {
    private val server = StubServer.start()

    private fun VelviRenInfoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun infoGroupsEventsInvitePhotoEditAndCreateEvent() {
        loginNewUser(server)
        val phone = newPhone()
        val zoeId = await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Zoe", "Park", "1", phone, "1991", "3", "14"))).everminderid
        // The server adds the creator's own entry to a new group and makes the creator its admin,
        // which is what lets the next addToGroup call pass.
        val groupId: String = await(VelviRenApi.createGroup("Family")).groupId
        await(VelviRenApi.addToGroup(groupId, zoeId))
        GroupSource.reload()
        val info = openEverMindersTab().openDetails("Zoe Park")
        waitFor("the info") { info.text(R.id.velvirenInfoFirstName) == "Zoe" }
        // The server's reply formats the number as "+" + country code + " " + national number, and
        // "1" was sent as the code, giving "+1 " before the number.
        assertEquals(listOf("Park", "+1 $phone"), listOf(info.text(R.id.velvirenInfoLastName), info.text(R.id.velvirenInfoPhone)))
        val groups = info.findViewById<ViewGroup>(R.id.velvirenInfoGroupsContainer)
        // Family counts as shared because it holds both the user and Zoe's entry, so exactly one
        // group row is expected.
        waitFor("the group in common") { groups.childCount == 1 }
        assertEquals("Family", groups.getChildAt(0).findViewById<TextView>(R.id.velvirenInfoGroupsItemName).text.toString())
        val events = info.findViewById<ViewGroup>(R.id.velvirenInfoEventsContainer)
        // The birthday fields given to addVelviRen make the server create a birthday event for
        // Zoe, so the first event row is that one.
        assertEquals("Birthday", events.getChildAt(0).findViewById<TextView>(R.id.velvirenInfoEventItemType).text.toString())

        // Invite: GET /getInviteData, then the e-mail or WhatsApp choice.
        val invitation = info.findViewById<View>(R.id.velvirenInfoInvitationLayout)
        invitation.performClick()
        waitFor("the invitation") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.inviteEmail) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.inviteEmail).performClick()
        val mail = shadowOf(info).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SENDTO, "mailto:"), listOf(mail.action, mail.dataString))
        // The server's invitation text begins "Hi " and the entry's first name, which the app
        // passes on as the mail body.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Hi Zoe"))
        // Without the reset, the wait below would be met at once by the e-mail dialog already
        // shown.
        ShadowDialog.reset()
        invitation.performClick()
        waitFor("the invitation") { ShadowDialog.getLatestDialog() != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.inviteWhatsApp).performClick()
        // The test environment has no WhatsApp installed, so choosing it gives this toast instead
        // of starting an activity.
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast())

        pickPicture(info, info.findViewById(R.id.velvirenInfoCamera))
        waitFor("the uploaded photo") { server.file("profiles/$zoeId.png") != null }

        info.findViewById<View>(R.id.velvirenInfoEdit).performClick()
        val edit = shadowOf(info).nextStartedActivity
        assertEquals(EditVelviRenActivity::class.java.name, edit.component!!.className)
        assertEquals(zoeId, edit.getStringExtra("em"))
        info.findViewById<View>(R.id.velvirenInfoEvent).performClick()
        assertEquals(CreateEventActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
    }

    @Test
    fun fromGroupMakeAdminRemoveAdminAndRemoveFromGroup() {
        loginNewUser(server)
        val bobPhone = newPhone()
        val bob = server.createUser("Bob", "Stone", "1", bobPhone, "1985", "7", "9")
        // Bob's entry carries Bob's registered number, so the server links it to Bob as a user;
        // only a linked user can be made admin.
        val bobId = await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Bob", "Stone", "1", bobPhone, null, null, null))).everminderid
        val groupId: String = await(VelviRenApi.createGroup("Family")).groupId
        await(VelviRenApi.addToGroup(groupId, bobId))
        // Reads the group anew each call, since its members and admins change as the test goes on.
        fun group() = server.groups().single { it.groupid == groupId }

        val groupInfo = Robolectric.buildActivity(GroupInfoActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity::class.java).putExtra("groupId", groupId)).setup().get()
        val members = groupInfo.findViewById<RecyclerView>(R.id.rvMembers)
        fun bobRow() = (0 until members.childCount).map { members.getChildAt(it) }
            .singleOrNull { it.findViewById<TextView>(R.id.groupMemberName).text == "Bob Stone" }
        waitFor("Bob in the group") { bobRow() != null }
        bobRow()!!.findViewById<View>(R.id.groupMemberLayout).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.velvirenInfoMoreInfo).performClick()
        val info = startNext(groupInfo, VelviRenInfoActivity::class.java)

        waitFor("the managed group") { info.text(R.id.velvirenInfoManagementName) == "Family" }
        val admin = info.findViewById<View>(R.id.velvirenInfoAdminLayout)
        assertEquals("Make Admin", info.text(R.id.velvirenInfoAdminText))
        admin.performClick()
        // Making an admin needs no confirmation; removing one does, hence the dialog below.
        waitFor("Bob made admin") { bob.userid in group().admins && info.text(R.id.velvirenInfoAdminText) == "Remove Admin" }
        admin.performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.groupNameSave).performClick()
        waitFor("Bob no longer admin") { bob.userid !in group().admins }

        info.findViewById<View>(R.id.velvirenInfoDelete).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.groupNameSave).performClick()
        waitFor("Bob removed") { bobId !in group().members && info.isFinishing }
        // The details screen finishes with result code 10 after removing the member.
        assertEquals(10, shadowOf(info).resultCode)
    }

    @Test
    fun inviteSomeoneWithoutAPhone() {
        loginNewUser(server)
        await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Max", "Roe", null, null, null, null, null)))
        val info = openEverMindersTab().openDetails("Max Roe")
        waitFor("the info") { info.text(R.id.velvirenInfoFirstName) == "Max" }
        // Max has no phone, yet the invitation dialog with its e-mail choice must still appear.
        info.findViewById<View>(R.id.velvirenInfoInvitationLayout).performClick()
        waitFor("the invitation") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.inviteEmail) != null }
    }

    @Test
    fun pictureAfterAFailedOneIsUploaded() {
        loginNewUser(server)
        val zoeId = await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Zoe", "Park", null, null, null, null, null))).everminderid
        val info = openEverMindersTab().openDetails("Zoe Park")
        waitFor("the info") { info.text(R.id.velvirenInfoFirstName) == "Zoe" }
        // Unlike the edit screen's test, this one waits for the failure toast before picking
        // again, so the second upload starts only after the first has failed.
        pickPicture(info, info.findViewById(R.id.velvirenInfoCamera), readable = false)
        waitFor("the failure") { ShadowToast.getLatestToast() != null }
        pickPicture(info, info.findViewById(R.id.velvirenInfoCamera))
        waitFor("the uploaded photo") { server.file("profiles/$zoeId.png") != null }
    }
}
