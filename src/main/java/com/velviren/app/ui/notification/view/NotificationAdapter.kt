/*
 * Shows notifications in a RecyclerView with swipe-to-reveal rows. Each row gets a relative date
 * header, the notification text with sender names in bold, and a sender avatar loaded
 * asynchronously. Rows are styled once when created and filled in on each bind. Click
 * subscriptions are added when a row is attached. These subscriptions and the lookups started on
 * bind all go into the holder's composite, which is cleared on detach. Deleting or tapping a row
 * is handed to the presenter.
 */
package com.velviren.app.ui.notification.view

import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.velviren.app.R
import com.velviren.app.network.reqres.notification.NotificationResponse
import com.velviren.app.ui.notification.NotificationPresenter
import com.velviren.app.ui.notification.NotificationsActivity
import com.velviren.app.ui.sources.SourceUtils
import com.velviren.app.util.DateUtil
import com.velviren.app.util.loadAvatar
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import org.joda.time.Days
import org.joda.time.LocalDate

/**
 * Delete taps edit the list in place, while setList swaps in a fresh copy. The activity supplies
 * colours and the disposable container, and the presenter supplies name lookups and navigation.
 */
class NotificationAdapter(private var notifications: MutableList<NotificationResponse>, private val notificationsActivity: NotificationsActivity, private val presenter: NotificationPresenter) : RecyclerView.Adapter<NotificationListItemViewHolder>() {

    /**
     * Keyed by notification id, so a row's swipe-open state follows its item rather than the
     * recycled view.
     */
    private val viewBinderHelper: ViewBinderHelper = ViewBinderHelper()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationListItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder = NotificationListItemViewHolder(inflater.inflate(R.layout.notifications_list_item, parent, false))
        // Styling that is the same for every item is set once here instead of on each bind.
        val color = ContextCompat.getColor(notificationsActivity, R.color.lightBlue)
        holder.eventItemDate.setTextColor(color)
        holder.eventItemMonth.setTextColor(color) // upper text
        holder.eventItemDay.setTextColor(color)
        holder.eventItemSubtitle.visibility = View.VISIBLE
        holder.imvEventImage.visibility = View.GONE
        // Adds the holder's composite to the activity's createDisposable, so the activity's
        // container also holds every holder's subscriptions.
        notificationsActivity.createDisposable += holder.compositeDisposable
        return holder
    }

    override fun onBindViewHolder(holder: NotificationListItemViewHolder, position: Int) {
        val notification = notifications[position]
        viewBinderHelper.bind(holder.mainSwipeLayout, notification.id)
        val localDate = LocalDate(notification.date!!)
        // Counts whole days from the notification date to today. 0 shows Today and 1 shows
        // Yesterday. Any other count, whether 2 or more or negative for a future date, shows day,
        // month and weekday lines.
        when (Days.daysBetween(localDate, LocalDate.now()).days) {
            0 -> { // today
                holder.eventItemDate.visibility = View.GONE
                holder.eventItemMonth.text = "Today"
                holder.eventItemDay.visibility = View.GONE
            }
            1 -> { // yesterday
                holder.eventItemDate.visibility = View.GONE
                holder.eventItemMonth.text = "Yesterday"
                holder.eventItemDay.visibility = View.GONE
            }
            else -> { // date
                val date = localDate.toDate()
                holder.eventItemDate.visibility = View.VISIBLE
                holder.eventItemDate.text = DateUtil.multilineDay.format(date)
                holder.eventItemMonth.text = DateUtil.multilineMonth.format(date)
                holder.eventItemDay.visibility = View.VISIBLE
                holder.eventItemDay.text = DateUtil.multilineWeek.format(date)
            }
        }
        holder.eventItemSubtitle.text = notification.text // fill text
        // getting information about sender
        val senderId = if (notification.everMinders.size == 1 && notification.wishid == null) notification.everMinders.first()
        else if (notification.wishid != null) notification.senderVelviRenId
        else null
        // The sender is the single entry of everMinders when there is no wish, or senderVelviRenId
        // when there is one; otherwise it is null and this placeholder stays. Setting the
        // placeholder first also drops an avatar left by the previous item in this recycled view.
        holder.imvAvatar.setImageResource(R.drawable.face) // default image
        if (senderId?.isNotEmpty() == true) { // if we have sender id
            SourceUtils.getVelviRenSingleSuccess(senderId).observeOn(AndroidSchedulers.mainThread()).subscribe { minder -> holder.imvAvatar.loadAvatar(minder?.pic) }
                    .addTo(holder.compositeDisposable)
        }
        // creating span text
        val everMinders = if (notification.wishid != null) listOfNotNull(notification.senderVelviRenId) else notification.everMinders
        // The names to bold are the sender's for a wish, otherwise every id in everMinders. Empty
        // names are dropped because indexOf with an empty string never returns -1, which would
        // keep the do-while below running forever.
        presenter.getEverMindersNames(everMinders).map { it.filter { it.isNotEmpty() } }.observeOn(AndroidSchedulers.mainThread()).subscribe { list ->
            val span = SpannableStringBuilder(notification.text)
            list.forEach { name ->
                var start = 0
                do {
                    // The search restarts one character after each match, so every occurrence is
                    // bolded. For example, "Ann" in "Ann and Ann" gets spans at 0 and 8.
                    start = notification.text.indexOf(name, start)
                    if (start != -1) {
                        span.setSpan(StyleSpan(Typeface.BOLD), start, start + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        start++
                    }
                } while (start != -1)
            }
            holder.eventItemSubtitle.text = span
        }
                .addTo(holder.compositeDisposable)
    }

    /**
     * Null when the notification has no event.
     */
    private fun getEventId(notificationResponse: NotificationResponse): String? = notificationResponse.event?.eventid

    /**
     * Click streams are subscribed on each attach and cleared on detach, so repeated attach cycles
     * don't stack handlers on the same buttons.
     */
    override fun onViewAttachedToWindow(holder: NotificationListItemViewHolder) {
        super.onViewAttachedToWindow(holder)
        // process remove click
        RxView.clicks(holder.deleteItem).map(AnyToUnit).subscribe {
            // Until the next layout after a change the row has no position, and the tap is dropped.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@subscribe
            // The item is read before removal so its id can still be sent afterwards. The
            // empty-list callback runs before the delete request.
            val deletedItem = notifications[holder.adapterPosition]
            notifications.removeAt(holder.adapterPosition)
            notifyDataSetChanged()
            if (notifications.isEmpty())
                presenter.noNotifications()
            presenter.deleteNotification(deletedItem.id)
        }.addTo(holder.compositeDisposable)
        RxView.clicks(holder.dataLayout).map(AnyToUnit).subscribe {
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@subscribe
            val notification = notifications[holder.adapterPosition] // get notification by position
            // The first match wins: a wish opens the message reader, then an event opens the wish
            // sender, then a group, then the sender's info. A notification with none of these
            // ignores the tap.
            when {
                notification.wishid != null -> {
                    presenter.openReadMessageActivity(notification.wishid!!, getEventId(notification)!!, notification.fromuserid.toString(), notification.id)
                }
                getEventId(notification) != null -> {
                    presenter.openSendWishActivity(getEventId(notification)!!)
                }
                notification.groupId != null -> {
                    presenter.openGroupInfoActivity(notification.groupId!!)
                }
                notification.senderVelviRenId != null -> {
                    presenter.startVelviRenInfoActivity(notification.senderVelviRenId!!)
                }
            }
        }.addTo(holder.compositeDisposable)
    }

    /**
     * clear disposes the current subscriptions but, unlike dispose, leaves the composite usable
     * for the next attach.
     */
    override fun onViewDetachedFromWindow(holder: NotificationListItemViewHolder) {
        holder.compositeDisposable.clear()
        super.onViewDetachedFromWindow(holder)
    }

    override fun getItemCount(): Int {
        return notifications.size
    }

    fun setList(notifications: List<NotificationResponse>) {
        // Stores a mutable copy, so deletes never change the caller's list.
        this.notifications = notifications.toMutableList()
    }
}
