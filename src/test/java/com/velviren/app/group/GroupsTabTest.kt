/*
 * Drives the Groups tab of MainActivity under Robolectric against groups seeded on StubServer
 * through newUser and api. Several groups appear as a searchable list whose rows open
 * GroupInfoActivity. A user with exactly one group sees that group inline instead of the list.
 * Each test seeds the server first, then opens the tab with openGroupsTab, then polls the view
 * tree with waitFor, because the lists fill from asynchronous replies. The last test calls
 * GroupsView.showGroups directly, several times in a row, and checks that the child fragment
 * manager keeps only one GroupInfoFragment.
 */
package com.velviren.app.group

import android.view.View
import android.widget.EditText
import com.velviren.app.AppTestRunner
import com.velviren.app.R
import com.google.gson.Gson
import com.velviren.app.network.reqres.group.GetGroups
import com.velviren.app.ui.group.creategroup.CreateGroupActivity
import com.velviren.app.ui.group.groupinfo.GroupInfoFragment
import com.velviren.app.ui.group.groups.GroupsFragment
import com.velviren.app.ui.group.groups.view.GroupsView
import com.velviren.app.ui.group.groupinfo.GroupInfoActivity
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.newPhone
import com.velviren.app.waitFor
import kotlinx.android.synthetic.main.main_activity_layout.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class GroupsTabTest {

    /**
     * setup() runs create, start and resume. Tab index 2 is the Groups tab, matching the tab order
     * that MainScreenTest checks.
     */
    private fun openGroupsTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent()).setup().get()
        main.tabLayout.getTabAt(2)!!.select()
        return main
    }

    @Test
    fun listSearchAndOpen() {
        // newUser logs Gina in, so the groups created below with her userid and usercode are the
        // ones the app loads.
        val me = newUser("Gina")
        // The groupid from the reply is kept to compare with the extra that GroupInfoActivity
        // receives.
        val hikers = api(me, "createGroup", "groupname" to "Hikers")["groupid"].asString
        api(me, "createGroup", "groupname" to "Book club")
        val main = openGroupsTab()
        val list = main.findViewById<View>(R.id.groupsList)
        // Two groups give the list view, not the inline single-group view that singleGroupInline
        // covers.
        waitFor("both groups") { list.findText("Hikers") != null && list.findText("Book club") != null }

        (list.findViewById<android.view.ViewGroup>(R.id.searchableSearch).getChildAt(0) as EditText).setText("BOOK")
        // The upper-case query still matches "Book club" and hides "Hikers", so the filter ignores
        // case. The search field is the first child of the searchableSearch container.
        waitFor("the search") { list.findText("Hikers") == null && list.findText("Book club") != null }
        (list.findViewById<android.view.ViewGroup>(R.id.searchableSearch).getChildAt(0) as EditText).setText("")
        waitFor("the whole list") { list.findText("Hikers") != null }

        // findText only returns views that are shown. row() climbs to the RecyclerView child, so
        // the click reaches the row's own listener rather than the bare TextView.
        list.findText("Hikers")!!.row().performClick()
        // nextStartedActivity hands back the intent Robolectric recorded, and each call consumes
        // one.
        val info = shadowOf(main).nextStartedActivity
        assertEquals(GroupInfoActivity::class.java.name, info.component!!.className)
        assertEquals(hikers, info.getStringExtra("groupId"))

        main.mainAddGroup.performClick()
        assertEquals(CreateGroupActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun singleGroupInline() {
        // Otto is not logged in. The later newUser call for Mia logs her in, so the app runs as
        // Mia while Otto acts through api with his own credentials.
        val owner = newUser("Otto", login = false)
        val phone = newPhone()
        // Mia registers with the phone that Otto adds below, which links his contact entry to her
        // account.
        newUser("Mia", phone)
        val group = api(owner, "createGroup", "groupname" to "Choir")["groupid"].asString
        val mine = api(owner, "addVelviren", "firstname" to "Mia", "lastname" to "Tester",
                "phonenumber" to phone, "ccode" to "1")["everminderid"].asString
        api(owner, "addToGroup", "groupid" to group, "everminderid" to mine)

        val main = openGroupsTab()
        // With a single group, groupFragmentLayout is shown in place of the list.
        waitFor("the group shown inline") { main.findViewById<View>(R.id.groupFragmentLayout).isShown }
        waitFor("its name") { main.findViewById<android.widget.TextView>(R.id.groupsTitle).text == "Choir" }
        // Mia is a member but not the owner, so Leave is visible and Edit is gone.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.groupsLeave).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.groupsEdit).visibility)
        // Two members: Otto as creator and Mia as the added entry.
        waitFor("the members") { main.findViewById<View>(R.id.groupFragmentLayout).findText("2 members in this group") != null }
        // takeIf gives null unless the list is shown, so assertNull passes only while the list is
        // hidden.
        assertNull(main.findViewById<View>(R.id.groupsList).takeIf { it.isShown })
    }

    /** Single-group results in a row, before the main looper runs: one info view, showing the latest. */
    @Test
    fun repeatedSingleGroupResultsKeepOneInfoView() {
        val me = newUser("Gus")
        api(me, "createGroup", "groupname" to "Choir")
        api(me, "createGroup", "groupname" to "Band")
        val main = openGroupsTab()
        val list = main.findViewById<View>(R.id.groupsList)
        waitFor("both groups") { list.findText("Choir") != null && list.findText("Band") != null }

        // single() fails if there is not exactly one GroupsFragment.
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<GroupsFragment>().single()
        // The groups are parsed with Gson into the app's own response type, so showGroups gets the
        // same shape of data it gets in the app.
        val groups = Gson().fromJson(api(me, "getGroups"), GetGroups.Response::class.java).groups
        // Each call passes a one-element list, which is the single-group case. The calls run back
        // to back with no looper pass between them.
        groups.forEach { (fragment.view as GroupsView).showGroups(fragment, listOf(it)) }
        waitFor("the latest group") { main.findViewById<android.widget.TextView>(R.id.groupsTitle).text == groups.last().groupname }
        // Only one GroupInfoFragment may remain after the repeated calls.
        assertEquals(1, fragment.childFragmentManager.fragments.filterIsInstance<GroupInfoFragment>().size)
    }
}
