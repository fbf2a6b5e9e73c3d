/*
 * Screen that lists notifications in a RecyclerView and shows a count line and an empty-state
 * message. In onCreate it builds the presenter and subscribes on the main thread to
 * NotificationSource.newObservable. Each onResume calls NotificationSource.reload, and every
 * emitted list flows into loadNotifications. The presenter calls back into the start methods to
 * navigate and into noNotifications to show the empty state.
 */
package com.velviren.app.ui.notification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.velviren.app.R
import com.velviren.app.base.BaseActivity
import com.velviren.app.network.reqres.event.GetEvents
import com.velviren.app.network.reqres.notification.NotificationResponse
import com.velviren.app.network.reqres.wish.GetWish
import com.velviren.app.ui.common.Toolbar
import com.velviren.app.ui.velviren.everminderinfo.VelviRenInfoActivity
import com.velviren.app.ui.notification.view.NotificationAdapter
import com.velviren.app.ui.readmessage.ReadMessageActivity
import com.velviren.app.ui.sendwish.SendWishActivity
import com.velviren.app.ui.sources.NotificationSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

class NotificationsActivity : BaseActivity(), NotificationContract.View {

    private lateinit var presenter: NotificationPresenter
    /**
     * Stays null until the first list arrives; loadNotifications creates it then and reuses it for
     * later lists.
     */
    private var adapter: NotificationAdapter? = null

    companion object {
        fun start(context: Context) =
                context.startActivity(Intent(context, NotificationsActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notifications_layout)
        findViewById<Toolbar>(R.id.toolbar).title = "Notifications"
        findViewById<RecyclerView>(R.id.notificationsRecycler).layoutManager = LinearLayoutManager(this)
        presenter = NotificationPresenter(this)
        // Lists are observed on the main thread because loadNotifications touches views; the
        // subscription goes into createDisposable.
        NotificationSource.newObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe { loadNotifications(it) }
                .addTo(createDisposable)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume requests the list again when the user comes back from a screen
        // opened from here.
        NotificationSource.reload()

    }

    private fun loadNotifications(notifications: List<NotificationResponse>) {
        findViewById<TextView>(R.id.tvEmptyState).visibility = if (notifications.isEmpty()) View.VISIBLE else View.GONE
        // The first list is copied into a mutable list for the new adapter; later lists replace
        // its contents through setList and a full notifyDataSetChanged.
        if (adapter == null) {
            adapter = NotificationAdapter(notifications.toMutableList(), this, presenter)
            findViewById<RecyclerView>(R.id.notificationsRecycler).adapter = adapter
        } else {
            adapter!!.setList(notifications)
            adapter!!.notifyDataSetChanged()
        }
        // Pluralises by count: 1 gives "You have 1 new notification", while 0 or 3 give
        // "notifications".
        findViewById<TextView>(R.id.notificationsCount).text = "You have ${notifications.size} new notification${if (notifications.size != 1) "s" else ""}"
    }

    override fun startVelviRenInfoActivity(velviRenId: String) = VelviRenInfoActivity.start(this, velviRenId)

    override fun startSendWishActivity(event: GetEvents.Event) = startActivity(SendWishActivity.newIntent(this, event))

    fun startReadMessageActivity(wish: GetWish.Response.Wish, notificationId: String) {
        startActivity(ReadMessageActivity.newIntent(this, wish, notificationId))
    }

    override fun noNotifications() {
        // Only reveals the empty-state text; the list and the count line are left as they are.
        findViewById<TextView>(R.id.tvEmptyState).visibility = View.VISIBLE
    }
}
