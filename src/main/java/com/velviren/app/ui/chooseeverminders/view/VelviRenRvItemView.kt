/*
 * Shows one choosable EverMinder row with its avatar, name, an own-user marker and a selection
 * icon. In single-select mode a tap on the frame sends the entry to singleSelectRelay. In
 * multi-select mode a tap on the frame or the check icon flips velvirenSelected, whose observer
 * swaps the icon and emits a (VelviRen, selected) pair. setVelviRen must run before any tap.
 */
package com.velviren.app.ui.chooseeverminders.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.velviren.app.R
import com.velviren.app.network.reqres.velviren.GetEverMinders.Response.VelviRen
import com.velviren.app.util.loadAvatar
import com.velviren.app.util.loggedClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import kotlin.Pair
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.choose_velviren_rv_item_view_layout.view.*

@SuppressLint("ViewConstructor")
class VelviRenRvItemView(context: Context, singleSelect: Boolean,
                           singleSelectRelay: Consumer<VelviRen>,
                           multiSelectRelay: Consumer<Pair<VelviRen, Boolean>>) : FrameLayout(context) {
    // Holds the check-icon click subscription made in onAttachedToWindow; it is cleared on each
    // detach, so every reattach subscribes again.
    private val compositeDisposable = CompositeDisposable()
    private lateinit var velviren: VelviRen
    // Only toggles emit, not the initial false nor the state set by setVelviRen. Each toggle emits
    // (velviren, selected); a toggle before setVelviRen throws because velviren is lateinit.
    private var velvirenSelected: Boolean by Delegates.observable(false) { property, oldValue, selected ->
        chooseVelviRenCheck.setImageResource(if (selected) R.drawable.ic_done_white_24dp else R.drawable.plus_circle)
        if (!binding) multiSelectRelay.accept(velviren to selected)
    }
    // Is true only while setVelviRen assigns the state, which is the window in which the observer
    // skips emitting.
    private var binding = false

    init {
        LayoutInflater.from(context).inflate(R.layout.choose_velviren_rv_item_view_layout, this, true)

        // Sets the row to full width and content height.
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        (if (singleSelect) View.INVISIBLE else View.VISIBLE).let {
            // INVISIBLE rather than GONE keeps the space of the circle and check icon in the
            // layout.
            chooseVelviRenCircle.visibility = it
            chooseVelviRenCheck.visibility = it
        }
        if (singleSelect) {
            // A tap before setVelviRen has run throws, since velviren is not yet set.
            chooseVelviRenFrame.setOnClickListener { singleSelectRelay.accept(velviren) }
        } else {
            // Each tap flips the state, so two taps emit true and then false for the same entry.
            chooseVelviRenFrame.setOnClickListener { velvirenSelected = !velvirenSelected }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Clicks on the check icon toggle the state just as taps on the frame do.
        chooseVelviRenCheck.loggedClicks().subscribe {
            velvirenSelected = !velvirenSelected
        }.addTo(compositeDisposable)
    }

    fun setVelviRen(velviren: VelviRen, selected: Boolean) {
        this.velviren = velviren
        // A recycled row shows the state of the entry it now holds.
        binding = true
        // This assignment goes through the observer, so the icon updates, but because binding is
        // true nothing is emitted.
        velvirenSelected = selected
        binding = false

        chooseVelviRenMyVelviRen.visibility = if (velviren.ismyuser) View.VISIBLE else View.GONE

        // The name is shown as first and last name separated by one space.
        chooseVelviRenName.text = "${velviren.firstname} ${velviren.lastname}"

        chooseVelviRenImage.loadAvatar(velviren.pic)
    }

    override fun onDetachedFromWindow() {
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }
}
