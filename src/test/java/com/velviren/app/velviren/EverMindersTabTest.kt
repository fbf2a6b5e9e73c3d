/*
 * Helpers that reach the EverMinders tab, read its rows and open an entry's details screen; the
 * other tests in this package use them too. The tests cover the tab itself: listing, search,
 * pull-to-refresh and the info dialog, the showcase that appears once before the add button, and a
 * fragment whose view is rebuilt. Each test signs in a new user whose own entry, "Ann Lee", is
 * always in the list.
 */
package com.velviren.app.velviren

import android.support.design.widget.TabLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.velviren.app.AppTestRunner
import com.velviren.app.MyPreferences
import com.velviren.app.R
import com.velviren.app.await
import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.velviren.AddVelviRen
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.ui.main.view.FragmentLifecycle
import com.velviren.app.ui.sources.VelviRenSource
import com.velviren.app.ui.velviren.createeverminder.CreateVelviRenActivity
import com.velviren.app.ui.velviren.everminderinfo.VelviRenInfoActivity
import com.velviren.app.ui.velviren.everminders.EverMindersFragment
import com.velviren.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer

/** Opens the main screen on the EverMinders tab as a person does: tapping the tab. */
fun openEverMindersTab(): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent()).setup().get()
    // The tab is selected only after all three pages are added, so the EverMinders fragment exists
    // when tab index 1 is chosen.
    waitFor("the pages") { main.supportFragmentManager.fragments.count { it is FragmentLifecycle && it.isAdded } == 3 }
    main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
    return main
}

fun MainActivity.everMinderRows(): List<View> {
    val recycler = findViewById<View>(R.id.evermindersList).findViewById<RecyclerView>(R.id.searchableRecycler)
    // childCount counts the row views now laid out, not the adapter's items, so the list reflects
    // what is on screen.
    return (0 until recycler.childCount).map { recycler.getChildAt(it) }
}

fun MainActivity.shownEverMinders() = everMinderRows().map { it.findViewById<TextView>(R.id.tvVelviRenName).text.toString() }

/** The list row → the info dialog → "More info": the details screen. */
fun MainActivity.openDetails(name: String): VelviRenInfoActivity {
    // Taps the row whose name matches; single fails if two rows share the name. The looper is then
    // run so the info dialog exists, its "More info" is tapped, and the activity that tap fired is
    // started.
    waitFor("$name in the list") { name in shownEverMinders() }
    everMinderRows().single { it.findViewById<TextView>(R.id.tvVelviRenName).text == name }.findViewById<View>(R.id.contactLayout).performClick()
    idle()
    ShadowDialog.getLatestDialog().findViewById<View>(R.id.velvirenInfoMoreInfo).performClick()
    return startNext(this, VelviRenInfoActivity::class.java)
}

@RunWith(AppTestRunner::class)
class EverMindersTabTest {
    private val server = StubServer.start()

    @Test
    fun listSearchRefreshAndInfoDialog() {
        val me = loginNewUser(server)
        await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Zoe", "Park", null, null, "1991", "3", "14")))
        val main = openEverMindersTab()
        waitFor("the list") { main.shownEverMinders() == listOf("Ann Lee", "Zoe Park") }
        // Row 0 is the user's own entry, which the server marks with ismyuser, so it shows the
        // "my" marker.
        assertEquals(View.VISIBLE, main.everMinderRows()[0].findViewById<View>(R.id.evermindersListItemMyVelviRen).visibility)

        val list = main.findViewById<View>(R.id.evermindersList)
        val search = list.findViewById<ViewGroup>(R.id.searchableSearch).getChildAt(0) as EditText
        // "ZOE" in capitals still finds "Zoe Park", so the search ignores case.
        search.setText("ZOE")
        waitFor("the search") { main.shownEverMinders() == listOf("Zoe Park") }
        search.setText("xyz")
        waitFor("no match") { list.findViewById<TextView>(R.id.searchableEmpty).text == "No EverMinders match your search." }
        // The search is cleared so that the refresh below is checked against the full list.
        search.setText("")

        // Pull to refresh shows one added meanwhile.
        await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Bob", "Stone", null, null, null, null, null)))
        val refresh = main.findViewById<View>(R.id.evermindersList).parent as SwipeRefreshLayout
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The server returns entries in the order they were made (Ann, Zoe, Bob), yet the screen
        // shows Bob before Zoe, so the list is sorted by name.
        waitFor("the refreshed list") { main.shownEverMinders() == listOf("Ann Lee", "Bob Stone", "Zoe Park") }

        // Index 2 is Zoe after that sort.
        main.everMinderRows()[2].findViewById<View>(R.id.contactLayout).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Zoe Park", "14", "1991"), listOf(R.id.velvirenInfoName, R.id.velvirenInfoDay, R.id.velvirenInfoYear).map { dialog.findViewById<TextView>(it).text.toString() })
        dialog.findViewById<View>(R.id.velvirenInfoMoreInfo).performClick()
        val details = shadowOf(main).nextStartedActivity
        assertEquals(VelviRenInfoActivity::class.java.name, details.component!!.className)
        assertEquals(server.everminders(me.userid).single { it.firstname == "Zoe" }.everminderid, details.getStringExtra("key_velviren_id"))
    }

    @Test
    fun showcaseOnceThenAddButton() {
        loginNewUser(server)
        MyPreferences.showShowcase = true // as on a fresh install: MyPreferences outlives a test's Application
        val main = openEverMindersTab()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<EverMindersFragment>().single()
        waitFor("the showcase") { fragment.showcaseView != null }
        main.findViewById<View>(R.id.btnAddContact).performClick()
        assertFalse(MyPreferences.showShowcase)
        assertEquals(CreateVelviRenActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val again = openEverMindersTab()
        // Waits 1.5 s of real time and then runs the main looper, so the null check comes after
        // anything posted during that time.
        Thread.sleep(1500)
        idle()
        assertEquals(null, again.supportFragmentManager.fragments.filterIsInstance<EverMindersFragment>().single().showcaseView)
    }

    @Test
    fun recreatedViewLeavesTheOldOneUnfed() {
        loginNewUser(server)
        val main = openEverMindersTab()
        waitFor("the list") { main.shownEverMinders() == listOf("Ann Lee") }
        val old = main.findViewById<View>(R.id.evermindersList).findViewById<RecyclerView>(R.id.searchableRecycler)
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<EverMindersFragment>().single()
        // commitNow runs each transaction at once; detach then attach rebuilds the fragment's
        // view, leaving the old recycler orphaned.
        main.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        main.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Zoe", "Park", null, null, null, null, null)))
        VelviRenSource.reload()
        waitFor("the new view's list") { main.shownEverMinders() == listOf("Ann Lee", "Zoe Park") }
        // The old recycler's adapter still holds only Ann's entry, so the reload fed only the new
        // view.
        assertEquals(1, old.adapter!!.itemCount)
    }
}
