/*
 * A compound view that lets the user pick one of three event types by tapping icons and publishes
 * the choice on a relay. Each icon's clicks are mapped to a MiddleViewType, retint the boxes so
 * only the chosen one is highlighted, set the title, and are then pushed into selectViewObs. The
 * click* methods feed the same pipeline, so programmatic and user selections behave alike.
 * disable() reads the relay's current value, so a type must have been selected before it is
 * called.
 */
package com.velviren.app.ui.event.createevent.view

import android.content.Context
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.velviren.app.R
import com.velviren.app.util.loggedClicks
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.create_event_event_type_layout.view.*

class SelectEventTypeView : LinearLayout {

    // Replays the latest selected type to each new subscriber, so observers attaching after a tap
    // still get it; it holds no value until the first click.
    val selectViewObs: BehaviorRelay<CreateEventView.MiddleViewType> = BehaviorRelay.create()

    private val compositeDisposable = CompositeDisposable()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    init {
        LayoutInflater.from(context).inflate(R.layout.create_event_event_type_layout, this, true)

        // doOnNext runs the recolor and title change before the value reaches the relay, so
        // subscribers see the view already updated.
        imvOther
            .loggedClicks()
            .map { CreateEventView.MiddleViewType.OTHER }
            .doOnNext {
                showImvOtherBox()
                setTitle("Add New Event")
            }
            .subscribe(selectViewObs)
            .addTo(compositeDisposable)

        imvAnniversary
            .loggedClicks()
            .map { CreateEventView.MiddleViewType.ANNIVERSARY }
            .doOnNext {
                showImvAnniversaryBox()
                setTitle("Add New Anniversary")
            }
            .subscribe(selectViewObs)
            .addTo(compositeDisposable)


        imvBirthday
            .loggedClicks()
            .map { CreateEventView.MiddleViewType.BIRTHDAY }
            .doOnNext {
                showImvBirthdayBox()
                setTitle("Add New Birthday")
            }
            .subscribe(selectViewObs)
            .addTo(compositeDisposable)

        // the "other" type is hidden initially
        imvOtherBox.visibility = View.GONE
        imvOther.visibility = View.GONE
    }

    fun setTitle(title: String) {
        tvEventTypeName.text = title
    }

    // Resolved once on first use, which is in disable(), and cached afterwards.
    private val backgroundColor: Int by lazy {
        ContextCompat.getColor(context, R.color.eventTypeDisabledBackground)
    }

    private val foregroundColor: Int by lazy {
        ContextCompat.getColor(context, R.color.eventTypeDisabledForeground)
    }

    // performClick fires the same click stream as a real tap, so the relay, colors and title
    // update as they would for a user click.
    fun clickBirthday(): Boolean = imvBirthday.performClick()

    fun clickAnniversary(): Boolean = imvAnniversary.performClick()

    fun clickOther(): Boolean = imvOther.performClick()

    // Resets every box to the neutral blue so that each show* method can then tint only its own
    // box.
    private fun hideAllBoxes() {
        with(ContextCompat.getColor(context, R.color.createEventBlueCircle)) {
            imvAnniversaryBox.setColorFilter(this)
            imvOtherBox.setColorFilter(this)
            imvBirthdayBox.setColorFilter(this)
        }
    }

    internal fun showImvAnniversaryBox() {
        hideAllBoxes()

        imvAnniversaryBox.setColorFilter(ContextCompat.getColor(context, R.color.eventAnniversary))
    }

    internal fun showImvOtherBox() {
        hideAllBoxes()
        imvOtherBox.setColorFilter(ContextCompat.getColor(context, R.color.eventOther))
    }

    internal fun showImvBirthdayBox() {
        hideAllBoxes()
        imvBirthdayBox.setColorFilter(ContextCompat.getColor(context, R.color.eventBirthday))
    }

    // The box and its icon are toggled together so they never disagree in visibility.
    fun showAnniversary(show: Boolean) {
        if (show) {
            imvAnniversaryBox.visibility = View.VISIBLE
            imvAnniversary.visibility = View.VISIBLE
        } else {
            imvAnniversaryBox.visibility = View.GONE
            imvAnniversary.visibility = View.GONE
        }
    }

    fun showBirthday(show: Boolean) {
        if (show) {
            imvBirthdayBox.visibility = View.VISIBLE
            imvBirthday.visibility = View.VISIBLE
        } else {
            imvBirthdayBox.visibility = View.GONE
            imvBirthday.visibility = View.GONE
        }
    }

    fun disable() {
        val boxes = mutableListOf(imvAnniversaryBox, imvBirthdayBox, imvOtherBox)
        val icons = mutableListOf(imvAnniversary, imvBirthday, imvOther)

        // All three icons stop taking clicks, including the selected one.
        icons.forEach { it.isEnabled = false }

        // the selected type keeps its colors
        when (selectViewObs.value!!) {
            CreateEventView.MiddleViewType.ANNIVERSARY -> {
                boxes.remove(imvAnniversaryBox)
                icons.remove(imvAnniversary)
            }
            CreateEventView.MiddleViewType.BIRTHDAY -> {
                boxes.remove(imvBirthdayBox)
                icons.remove(imvBirthday)
            }
            CreateEventView.MiddleViewType.OTHER -> {
                boxes.remove(imvOtherBox)
                icons.remove(imvOther)
            }
        }

        // SRC_IN keeps each drawable's alpha but replaces its color, so shapes stay visible in a
        // flat disabled tint.
        boxes.forEach { it.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN) }

        icons.forEach { it.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN) }
    }

    override fun onDetachedFromWindow() {
        // Disposes the click subscriptions so taps stop reaching the relay once the view leaves
        // the window.
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }
}
