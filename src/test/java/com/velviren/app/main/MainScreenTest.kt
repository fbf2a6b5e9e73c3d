/*
 * Tests MainActivity's tabs and the page it starts on. tabsBellAndContactList checks the tab
 * titles, the toolbar title and which toolbar icons each tab shows. It also checks that the bell
 * opens NotificationsActivity and that the contact-list button goes through PermissionsActivity
 * until READ_CONTACTS is granted. startTabRules checks which ViewPager page a new MainActivity
 * opens on. That page depends on the registered extra, the MyPreferences.showContacts time, and
 * whether GroupSource's cache holds any group.
 */
package com.velviren.app.main

import android.Manifest
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.velviren.app.AppTestRunner
import com.velviren.app.MyPreferences
import com.velviren.app.R
import com.velviren.app.network.VelviRenApi
import com.velviren.app.ui.contacts.ContactsActivity
import com.velviren.app.ui.contacts.PermissionsActivity
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.ui.notification.NotificationsActivity
import com.velviren.app.ui.sources.GroupSource
import com.velviren.app.await
import com.velviren.app.velviren.loginNewUser
import com.velviren.app.waitFor
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(AppTestRunner::class)
class MainScreenTest {
    private val server = StubServer.start()

    /**
     * Each call builds a fresh MainActivity through create, start and resume.
     */
    private fun open(intent: Intent = MainActivity.newIntent()) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    @Test
    fun tabsBellAndContactList() {
        loginNewUser(server)
        val main = open()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        val title = main.findViewById<TextView>(R.id.toolbarTitle)
        val names = listOf(R.string.events_main, R.string.everminders_main, R.string.groups_main).map(main::getString)
        // The tab texts for indices 0, 1 and 2 must equal the Events, EverMinders and Groups
        // strings, in that order.
        assertEquals(names, (0..2).map { tabs.getTabAt(it)!!.text.toString() })
        val icons = listOf(R.id.btnContactList, R.id.btnAddContact, R.id.mainAddGroup, R.id.btn_create_event).map { main.findViewById<View>(it) }
        // Rows are tabs and columns follow icons. For example, tab 1 shows contact-list and
        // add-contact, tab 2 shows only add-group, and tab 0 shows only create-event.
        val shownPerTab = listOf(listOf(false, false, false, true), listOf(true, true, false, false), listOf(false, false, true, false))
        // Returning to tab 0 last checks that its title and icons come back after the other tabs
        // have been shown.
        for (tab in listOf(0, 1, 2, 0)) {
            tabs.getTabAt(tab)!!.select()
            assertEquals(names[tab], title.text.toString())
            assertEquals(shownPerTab[tab], icons.map { it.visibility == View.VISIBLE })
        }

        main.findViewById<View>(R.id.btn_notification).performClick()
        assertEquals(NotificationsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        tabs.getTabAt(1)!!.select()
        // Without READ_CONTACTS the contact-list button leads to PermissionsActivity. After the
        // grant, the same button opens ContactsActivity.
        icons[0].performClick()
        assertEquals(PermissionsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_CONTACTS)
        icons[0].performClick()
        assertEquals(ContactsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun startTabRules() {
        loginNewUser(server)
        MyPreferences.showContacts = null // as on a fresh install: MyPreferences outlives a test's Application
        // Reads currentItem right after setup, so these cases expect the page to be chosen
        // synchronously.
        fun startTab(intent: Intent) = open(intent).findViewById<ViewPager>(R.id.viewPager).currentItem
        GroupSource.reload()
        // Waiting for an empty cached list keeps the has-a-group rule out of the cases that
        // follow.
        waitFor("no groups") { GroupSource.cachedObservable.value?.isEmpty() == true }
        // With no extra the start page is 0. With registered=true and no groups it is 1.
        assertEquals(0, startTab(MainActivity.newIntent()))
        assertEquals(1, startTab(MainActivity.newIntent(registered = true)))
        // Contacts shown within the hour open EverMinders once; onResume clears the mark.
        MyPreferences.showContacts = DateTime.now().minusMinutes(10)
        assertEquals(1, startTab(MainActivity.newIntent()))
        assertEquals(0, startTab(MainActivity.newIntent()))
        // Two hours ago is outside the hour, so the mark no longer moves the start page.
        MyPreferences.showContacts = DateTime.now().minusHours(2)
        assertEquals(0, startTab(MainActivity.newIntent()))

        // A registered user who already has a group starts on Groups.
        await(VelviRenApi.createGroup("Family"))
        // Reloading the cache lets the new MainActivity see the one group.
        GroupSource.reload()
        waitFor("the group") { GroupSource.cachedObservable.value?.size == 1 }
        val pager = open(MainActivity.newIntent(registered = true)).findViewById<ViewPager>(R.id.viewPager)
        // Polled rather than read at once, since the move to page 2 can come after setup returns.
        waitFor("the Groups tab") { pager.currentItem == 2 }
    }
}
