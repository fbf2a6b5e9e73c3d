/*
 * Tests the everminder choosers: the multi-select button on the create-group screen and the
 * single-select button on the create-event screen. Each test logs a new user in against a stub
 * server, adds contacts through VelviRenApi, opens the calling screen and taps its button.
 * choose() then drives the chooser activity that starts: it picks rows by name and passes the
 * chooser's result back to the caller with receiveResult. Other tests scroll the chooser to check
 * recycled rows, or detach and reattach a button before feeding it ids.
 */
package com.velviren.app.velviren

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velviren.app.AppTestRunner
import com.velviren.app.R
import com.velviren.app.await
import com.velviren.app.clickPopupItem
import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.velviren.AddVelviRen
import com.velviren.app.network.reqres.velviren.GetEverMinders
import com.velviren.app.ui.chooseeverminders.ChooseEverMindersActivity
import com.velviren.app.ui.chooseeverminders.api.ChooseVelviRenMultiSelectButton
import com.velviren.app.ui.chooseeverminders.api.ChooseVelviRenSingleSelectButton
import com.velviren.app.ui.event.createevent.CreateEventActivity
import com.velviren.app.ui.group.creategroup.CreateGroupActivity
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(AppTestRunner::class)
class ChooseEverMindersTest {
    private val server = StubServer.start()

    /**
     * Only laid-out rows are children, so this lists the rows on screen, not every adapter item.
     */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

    /**
     * single() makes a missing or duplicated name fail the test.
     */
    private fun RecyclerView.row(textId: Int, name: String) = rows().single { it.findViewById<TextView>(textId).text == name }

    /** The picker the button opened: picks by name, then hands its result back to the caller. */
    private fun choose(caller: Activity, offered: List<String>, names: List<String>, next: Boolean) {
        idle()
        val chooser = startNext(caller, ChooseEverMindersActivity::class.java)
        val list = chooser.findViewById<View>(R.id.chooseEverMindersList).findViewById<RecyclerView>(R.id.searchableRecycler)
        // Rows are polled until their names equal offered, in that exact order.
        waitFor("the everminders") { list.rows().map { it.findViewById<TextView>(R.id.chooseVelviRenName).text.toString() } == offered }
        names.forEach { list.row(R.id.chooseVelviRenName, it).findViewById<View>(R.id.chooseVelviRenFrame).performClick() }
        // Only the multi-select flow needs Next. The single-select chooser must already be
        // finishing after the row click.
        if (next) chooser.findViewById<View>(R.id.btn_next).performClick()
        assertEquals(true, chooser.isFinishing)
        val started = shadowOf(caller).nextStartedActivityForResult
        // The chooser's result code and intent are handed back to the caller against the request
        // it recorded, so the caller's result handling runs.
        shadowOf(caller).receiveResult(started.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        idle()
    }

    @Test
    fun multiSelectThenReplaceWithSingleSelect() {
        loginNewUser(server)
        await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Zoe", "Park", null, null, null, null, null)))
        await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Bob", "Stone", null, null, null, null, null)))
        val main = openEverMindersTab()
        main.findViewById<android.support.design.widget.TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        main.findViewById<View>(R.id.mainAddGroup).performClick()
        val create = startNext(main, CreateGroupActivity::class.java)
        val button = create.findViewById<View>(R.id.multiSelectButton)
        // The button's first child is its RecyclerView of picked names, and clicking its first row
        // starts the chooser that choose() expects.
        val picked = (button as android.view.ViewGroup).getChildAt(0) as RecyclerView
        fun shown() = picked.rows().map { it.findViewById<TextView>(R.id.tvText).text.toString() }
        idle()
        picked.rows()[0].performClick()
        choose(create, listOf("Bob Stone", "Zoe Park"), listOf("Zoe Park"), next = true)
        // The button shows only the first name of each pick.
        waitFor("Zoe on the button") { shown().contains("Zoe") }

        picked.row(R.id.tvText, "Zoe").performClick()
        // Replace on a picked row starts the chooser again.
        clickPopupItem("Replace")
        // The one already picked is not offered again.
        choose(create, listOf("Bob Stone"), listOf("Bob Stone"), next = false)
        waitFor("Bob instead of Zoe") { shown().contains("Bob") && !shown().contains("Zoe") }
    }

    @Test
    fun singleSelectButtonPicksAndRemoves() {
        loginNewUser(server)
        await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Zoe", "Park", null, null, "1991", "3", "14")))
        await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Bob", "Stone", null, null, null, null, null)))
        val info = openEverMindersTab().openDetails("Zoe Park")
        waitFor("the info") { info.findViewById<TextView>(R.id.velvirenInfoFirstName).text.toString() == "Zoe" }
        info.findViewById<View>(R.id.velvirenInfoEvent).performClick()
        val create = startNext(info, CreateEventActivity::class.java)
        val button = create.findViewById<View>(R.id.chooseVelviRenButtonB)
        val text = button.findViewById<TextView>(R.id.tvText)
        // The placeholder text shows while nothing is picked and must return after Remove.
        assertEquals("Whose anniversary?", text.text.toString())
        button.performClick()
        // The event chooser offers one name more than the two added in this test, while the group
        // chooser above offered only those two.
        choose(create, listOf("Ann Lee", "Bob Stone"), listOf("Bob Stone"), next = false)
        waitFor("Bob on the button") { text.text == "Bob" }
        button.performClick()
        clickPopupItem("Remove")
        assertEquals("Whose anniversary?", text.text.toString())
    }

    /** Takes the view out of its parent and puts it back, as swapping it out of sight does. */
    private fun View.reattach() = (parent as ViewGroup).let { p -> p.indexOfChild(this).also { p.removeView(this) }.let { p.addView(this, it) } }

    /**
     * Selects tab index 2, taps the add-group button and returns the create-group screen it
     * started.
     */
    private fun openCreateGroup(main: MainActivity): CreateGroupActivity {
        main.findViewById<android.support.design.widget.TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        main.findViewById<View>(R.id.mainAddGroup).performClick()
        return startNext(main, CreateGroupActivity::class.java)
    }

    @Test
    fun multiSelectRowsShowTheirOwnStateWhenRecycled() {
        loginNewUser(server)
        ('A'..'T').forEach { await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Zoe$it", "Park", null, null, null, null, null))) }
        val create = openCreateGroup(openEverMindersTab())
        ((create.findViewById<View>(R.id.multiSelectButton) as ViewGroup).getChildAt(0) as RecyclerView).rows()[0].performClick()
        idle()
        val chooser = startNext(create, ChooseEverMindersActivity::class.java)
        val list = chooser.findViewById<View>(R.id.chooseEverMindersList).findViewById<RecyclerView>(R.id.searchableRecycler)
        waitFor("the everminders") { list.childCount > 0 }
        // Returns the names of the rows on screen, then taps each of them once.
        fun tapShown() = list.rows().map { it.findViewById<TextView>(R.id.chooseVelviRenName).text.toString() }
            .also { list.rows().forEach { it.findViewById<View>(R.id.chooseVelviRenFrame).performClick() } }
        val first = tapShown()
        // Scrolling by 10 000 px is meant to reach the end, so the rows now shown are views reused
        // from the first screen.
        list.scrollBy(0, 10_000)
        idle()
        val last = tapShown()
        chooser.findViewById<View>(R.id.btn_next).performClick()
        val chosen = shadowOf(chooser).resultIntent.getParcelableArrayListExtra<GetEverMinders.Response.VelviRen>(ChooseEverMindersActivity.MULTI_SELECT_DATA)!!
        // The result must list the tapped rows in tap order. A row on both screens would be tapped
        // twice and so drop out, and a reused view that kept its old selection would add names.
        assertEquals(first + last, chosen.map { "${it.firstname} ${it.lastname}" })
    }

    @Test
    fun multiSelectButtonLoadsIdsAfterADetach() {
        loginNewUser(server)
        val zoeId = await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Zoe", "Park", null, null, null, null, null))).everminderid
        val create = openCreateGroup(openEverMindersTab())
        val button = create.findViewById<ChooseVelviRenMultiSelectButton>(R.id.multiSelectButton)
        // Detaching before the ids arrive checks that loading still reaches the button afterwards.
        button.reattach()
        button.setVelviRenIds(listOf(zoeId))
        waitFor("Zoe on the button") { button.recyclerView.rows().any { it.findViewById<TextView>(R.id.tvText).text == "Zoe" } }
    }

    @Test
    fun singleSelectButtonLoadsAnIdAfterADetach() {
        loginNewUser(server)
        val zoeId = await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, "Zoe", "Park", null, null, "1991", "3", "14"))).everminderid
        val info = openEverMindersTab().openDetails("Zoe Park")
        waitFor("the info") { info.findViewById<TextView>(R.id.velvirenInfoFirstName).text.toString() == "Zoe" }
        info.findViewById<View>(R.id.velvirenInfoEvent).performClick()
        val button = startNext(info, CreateEventActivity::class.java).findViewById<ChooseVelviRenSingleSelectButton>(R.id.chooseVelviRenButtonB)
        button.reattach()
        // The single-select button takes one id through setData, where the multi-select one takes
        // a list.
        button.setData(zoeId)
        waitFor("Zoe on the button") { button.findViewById<TextView>(R.id.tvText).text == "Zoe" }
    }
}
