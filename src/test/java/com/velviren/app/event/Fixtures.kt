package com.velviren.app.event

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velviren.app.R
import com.velviren.app.UserManager
import com.velviren.app.await
import com.velviren.app.newPhone
import com.velviren.app.start
import com.velviren.app.ui.chooseeverminders.ChooseEverMindersActivity
import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.velviren.AddVelviRen
import com.velviren.app.waitFor
import com.velviren.app.ui.sources.EventSource
import com.velviren.app.ui.sources.GroupSource
import com.velviren.app.ui.sources.NotificationSource
import com.velviren.app.ui.sources.SourceUtils
import com.velviren.app.ui.sources.VelviRenSource
import org.joda.time.LocalDate
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.time.Duration

/** Shared set-up for the event and notification tests: users, people, waiting on lists. */
object Fixtures {
    val server: StubServer = StubServer.start()

    /** A user on the server; with [login] also stored as the app does after registration. */
    fun user(first: String, phone: String = newPhone(), birthday: Boolean = false, login: Boolean = true): StubServer.User {
        val u = server.createUser(first, "Lee", "1", phone, if (birthday) "1990" else null, if (birthday) "5" else null, if (birthday) "20" else null)
        if (login) login(u)
        return u
    }

    fun login(u: StubServer.User) {
        UserManager.setSerialId(); UserManager.setUserId(u.userid); UserManager.setUserCode(u.usercode)
        // As a fresh start of the app would load them (the sources outlive a test's App).
        EventSource.reload(); VelviRenSource.reload(); GroupSource.reload(); NotificationSource.reload()
    }

    fun phoneOf(u: StubServer.User): String = server.everminders(u.userid).single { it.everminderid == u.everminderid }.phone

    /** Adds a person to the logged-in user's list, with a birthday when [date] is given. */
    fun person(first: String, phone: String? = null, date: LocalDate? = null): String =
        await(VelviRenApi.addVelviRen(AddVelviRen.Request(null, first, "Lee", phone?.let { "1" }, phone, null,
            date?.monthOfYear?.toString(), date?.dayOfMonth?.toString()))).everminderid
            .also { SourceUtils.reloadVelviRen(it) } // as the app's create screen does

    fun event(everminderid: String) = server.events().single { everminderid in it.everlist }

    /** Lets frames and layouts run while waiting. */
    fun settle(what: String, condition: () -> Boolean) =
        waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); condition() }

    /** The first view under [root] showing [text], after waiting for it to appear. */
    fun find(root: View, text: String): View {
        var v: View? = null
        settle("\"$text\"") { v = all(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }; v != null }
        return v!!
    }

    fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    /** The list row (a direct child of the RecyclerView) that holds [child]. */
    fun row(child: View): View {
        var v = child
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** Picks [name] in the single-select chooser [host] opened and hands the answer back to [host]. */
    fun chooseOne(host: Activity, name: String) {
        settle("the chooser") { shadowOf(host).peekNextStartedActivityForResult() != null }
        val request = shadowOf(host).nextStartedActivityForResult
        val chooser = start(request.intent, ChooseEverMindersActivity::class.java)
        row(find(chooser.window.decorView, name)).findViewById<View>(R.id.chooseVelviRenFrame).performClick()
        shadowOf(host).receiveResult(request.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
    }

    fun nextStarted(): Intent {
        var i: Intent? = null
        settle("a started activity") { i = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; i != null }
        return i!!
    }
}
