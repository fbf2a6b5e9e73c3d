/*
 * Covers the Events tab on the main screen and the events list reached from a group. eventsPage
 * pulls the tab's fragment out of the view pager so lookups stay within that page. Rows are then
 * found by their visible text, and each tap is checked through the intent it starts or the dialog
 * it shows. Other tests cover the empty state, a refresh fired through the refresh listener, and a
 * destroyed page that stops reacting to EventSource reloads.
 */
package com.velviren.app.event

import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.TextView
import com.velviren.app.AppTestRunner
import com.velviren.app.R
import com.velviren.app.event.Fixtures.find
import com.velviren.app.event.Fixtures.nextStarted
import com.velviren.app.event.Fixtures.person
import com.velviren.app.event.Fixtures.row
import com.velviren.app.event.Fixtures.settle
import com.velviren.app.start
import com.velviren.app.event.Fixtures.user
import com.velviren.app.network.reqres.group.GetGroups
import com.velviren.app.ui.event.editevent.EditEventActivity
import com.velviren.app.ui.event.events.EventsActivity
import com.velviren.app.ui.group.groupinfo.GroupInfoActivity
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.ui.main.view.ViewPagerAdapter
import com.velviren.app.ui.sendwish.SendWishActivity
import com.velviren.app.ui.velviren.editeverminder.EditVelviRenActivity
import com.velviren.app.network.VelviRenApi
import com.velviren.app.await
import kotlinx.android.synthetic.main.main_activity_layout.*
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.velviren.app.ui.sources.EventSource
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class EventsTabTest {

    /**
     * Reads the fragment at EVENTS_INDEX straight from the adapter's list; view!! relies on
     * setup() having already created the fragment's view.
     */
    private fun eventsPage(main: MainActivity): View =
        (main.viewPager.adapter as ViewPagerAdapter).mFragmentList[MainActivity.EVENTS_INDEX].view!!

    /** Job 8: the list from the server; a member's event opens the wish, another the invite, the date block the editor. */
    @Test
    fun eventsTab() {
        // This user is created without logging in, so the next user is the logged-in one. The
        // first user's phone then goes on a list entry, making that entry a member, unlike the
        // phoneless entry added after it.
        val bob = user("Bob", login = false)
        user("Ann")
        person("Bob", Fixtures.phoneOf(bob), LocalDate.now().plusDays(3))
        val cara = person("Cara", null, LocalDate.now().plusDays(5))
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent()).setup().get()
        val page = eventsPage(main)

        // A member's row opens the wish screen directly.
        row(find(page, "Bob's Birthday")).findViewById<View>(R.id.eventItemRoot).performClick()
        val wish = nextStarted()
        assertEquals(SendWishActivity::class.java.name, wish.component!!.className)

        row(find(page, "Cara's Birthday")).findViewById<View>(R.id.eventItemRoot).performClick()
        settle("the invite dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // A non-member's row shows an invite dialog instead, and its invite button starts the
        // person editor with the entry's id in the "em" extra.
        assertTrue(dialog.findViewById<TextView>(R.id.inviteEventText).text.startsWith("Unfortunately, Cara is not yet a member"))
        dialog.findViewById<View>(R.id.inviteEventInvite).performClick()
        val edit = nextStarted()
        assertEquals(EditVelviRenActivity::class.java.name, edit.component!!.className)
        assertEquals(cara, edit.getStringExtra("em"))

        // The date block of the same row takes a different path from the row body and opens the
        // event editor.
        row(find(page, "Cara's Birthday")).findViewById<View>(R.id.eventItemDateLayout).performClick()
        start(nextStarted(), EditEventActivity::class.java)
    }

    /** Job 8: no events shows the empty state; pulling to refresh after a new event lists it. */
    @Test
    fun emptyStateThenRefresh() {
        user("Dan")
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent()).setup().get()
        val page = eventsPage(main)
        // With no people yet, the page must show its empty state before the new person is added,
        // so only the refresh can bring that person in.
        settle("the empty state") { page.findViewById<View>(R.id.tvEmptyState).isShown }
        person("Eve", null, LocalDate.now().plusDays(2))
        val refresh = page.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        // SwipeRefreshLayout keeps its listener in the private field mListener, and calling
        // onRefresh on it runs what a pull would run, with no touch gesture.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").run { isAccessible = true; (get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        find(page, "Eve's Birthday")
        // The new row alone is not enough: the empty state must also be hidden.
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvEmptyState).visibility)
    }

    /** Job 9: a group's events from group info. */
    @Test
    fun groupEvents() {
        user("Gus")
        val hal = person("Hal", null, LocalDate.now().plusDays(4))
        // The group and its member are set up through the API, so only the group info screen is
        // driven through the UI.
        val groupId = await(VelviRenApi.createGroup("Climbers")).groupId
        await(VelviRenApi.addToGroup(groupId, hal))
        val info = Robolectric.buildActivity(GroupInfoActivity::class.java,
            android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), GroupInfoActivity::class.java).putExtra("groupId", groupId)).setup().get()
        val list = info.findViewById<android.support.v7.widget.RecyclerView>(R.id.groupInfoEvents)
        // One member with a birthday gives one event row.
        settle("the group's events") { list.childCount == 1 }
        list.getChildAt(0).performClick()
        val events = start(nextStarted(), EventsActivity::class.java)
        find(events.window.decorView, "Hal's Birthday")
        // The events screen receives the whole group as a serializable extra, not just its id.
        assertEquals("Climbers", (events.intent.getSerializableExtra("group") as GetGroups.Response.Group).groupname)
    }

    /** Job 8: a destroyed page (e.g. on rotation) no longer follows the events source. */
    @Test
    fun destroyedPageStopsFollowing() {
        user("Ida")
        val controller = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent()).setup()
        val page = eventsPage(controller.get())
        settle("the empty state") { page.findViewById<View>(R.id.tvEmptyState).isShown }
        // The activity is destroyed, but the page's views stay readable for the check below.
        controller.pause().stop().destroy()
        person("Jon", null, LocalDate.now().plusDays(2))
        EventSource.reload()
        // Waiting for a non-empty cache ensures the reload has delivered its list. settle has also
        // idled the looper, so a page still following the source would already have redrawn.
        settle("the new list") { EventSource.cachedObservable.value?.isNotEmpty() == true }
        // An empty state that stays visible shows the destroyed page ignored the new list.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tvEmptyState).visibility)
    }
}
