/*
 * Renders one event row: avatar, title and date parts tinted with the event type's color. It also
 * turns taps into navigation. setEvent stores the event, and the click handlers read that field at
 * tap time, so a recycled row sends its taps to whichever event it was last bound to. Click
 * subscriptions are made on attach and cleared on detach. A tap on the row looks up info for each
 * id in everlist and then opens the wish screen, offers an invite dialog or logs the event as
 * incomplete. A tap on the date area opens the editor when the event is editable.
 */
package com.velviren.app.ui.event.events.view

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.widget.ImageViewCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.velviren.app.MyCrashlytics
import com.velviren.app.R
import com.velviren.app.network.reqres.event.GetEvents
import com.velviren.app.network.reqres.velviren.GetVelviRenInfo
import com.velviren.app.ui.MyAutoSizeTextView
import com.velviren.app.ui.event.editevent.EditEventActivity
import com.velviren.app.ui.velviren.editeverminder.EditVelviRenActivity
import com.velviren.app.ui.sendwish.SendWishActivity
import com.velviren.app.ui.sources.AbstractKeySource
import com.velviren.app.ui.sources.VelviRenInfoSource
import com.velviren.app.util.DateUtil
import com.velviren.app.util.loadAvatar
import com.velviren.app.util.loggedClicks
import com.velviren.app.util.showCustomDialog
import com.velviren.app.util.zip
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class EventsItemView(context: Context) : LinearLayout(context) {
    /**
     * Holds both click subscriptions for the current attach. clear() on detach disposes them and
     * leaves the container usable for the next attach.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Assigned by setEvent. A click handler that runs before the first setEvent would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var event: GetEvents.Event

    init {
        LayoutInflater.from(context).inflate(R.layout.events_item_view_layout, this, true)
    }

    /**
     * with(event) lets nameOfEvent, year, month, day and dayOfWeek resolve against the event.
     */
    fun setEvent(event: GetEvents.Event) = with(event) {
        this@EventsItemView.event = event

        // Avatar
        findViewById<CircleImageView>(R.id.imvPerson).loadAvatar(event.pics.values.firstOrNull())
        // Headline
        findViewById<MyAutoSizeTextView>(R.id.eventItemTitle).text = nameOfEvent

        // One Date feeds both the day and month formatters, so the two labels always describe the
        // same date.
        val time = DateUtil.toCalendar(year, month, day).time
        val eventColor = event.eventtype.color

        // A local extension that gives all three date labels the same text-and-color assignment.
        fun TextView.setColoredText(value: String) {
            this.text = value
            setTextColor(eventColor)
        }

        findViewById<TextView>(R.id.eventItemDate).setColoredText(DateUtil.multilineDay.format(time))
        findViewById<TextView>(R.id.eventItemMonth).setColoredText(DateUtil.multilineMonth.format(time))
        findViewById<TextView>(R.id.eventItemDay).setColoredText(dayOfWeek)

        findViewById<ImageView>(R.id.imvEventImage).setImageResource(event.eventtype.circleRes)

        // The tint is applied after the resource is set, so the circle drawable takes the event
        // type's color.
        ImageViewCompat.setImageTintList(findViewById(R.id.imvEventImage), ColorStateList.valueOf(eventColor))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        findViewById<RelativeLayout>(R.id.eventItemRoot)
            .loggedClicks()
            .flatMapSingle { _ ->
                val list = event.everlist
                // One lookup Single per id in everlist, combined with zip. Only Success results
                // are kept, so a failed lookup counts the same as a recipient with no info.
                list.map { VelviRenInfoSource[it].single }
                    .zip()
                    .map { it.filterIsInstance<AbstractKeySource.Result.Success<GetVelviRenInfo.Response>>().map { it.value } }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // One recipient with a non-empty formatted value is enough. For example, with two
                // ids where only the second resolves with formatted set, the wish screen opens.
                if (it.firstOrNull { !it.formatted.isNullOrEmpty() } != null) {
                    context.startActivity(SendWishActivity.newIntent(context, event))
                } else {
                    val name = event.names.firstOrNull()
                    val velviRen = event.everlist.firstOrNull()

                    // An invite needs both a first name and a first id. If either is missing, the
                    // code goes to the logging branch instead.
                    if (!name.isNullOrEmpty() && !velviRen.isNullOrEmpty()) {
                        val dialog = showCustomDialog(context, R.layout.dialog_invite_event)
                        val view = dialog.findViewById<View>(R.id.inviteEventRoot)

                        view.findViewById<TextView>(R.id.inviteEventText).text = "Unfortunately, $name is not yet a member of VelviRen, would you like to invite him?"
                        view.findViewById<TextView>(R.id.inviteEventCancel).setOnClickListener { dialog.dismiss() }
                        view.findViewById<TextView>(R.id.inviteEventInvite).setOnClickListener {
                            dialog.dismiss()
                            // The dialog is dismissed before the editor starts so it does not
                            // remain over the new screen.
                            EditVelviRenActivity.start(view.context, velviRen, event)
                        }
                    } else {
                        // With no name or id, neither screen can open, so the tap does nothing
                        // visible and the event's toString is reported.
                        MyCrashlytics.logException(IncompleteEventException(event.toString()))
                    }
                }
            }
            .addTo(compositeDisposable)

        // Edit item
        findViewById<LinearLayout>(R.id.eventItemDateLayout)
            .loggedClicks()
            .subscribe {
                // On non-editable events, taps on the date area are ignored.
                if (event.editable) {
                    EditEventActivity.start(context as Activity, event.toRepoEvent())
                }
            }.addTo(compositeDisposable)
    }

    override fun onDetachedFromWindow() {
        // clear() is used rather than dispose(), so the next onAttachedToWindow can add fresh
        // subscriptions to the same container.
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }

    /**
     * Gives the logged report its own exception type, with the event's toString as its message.
     */
    private class IncompleteEventException(message: String) : Exception(message)
}
