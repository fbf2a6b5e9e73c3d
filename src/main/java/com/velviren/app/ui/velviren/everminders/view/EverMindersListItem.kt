/*
 * A RecyclerView row for one EverMinders entry. setData stores the entry and fills in its views:
 * the name, the avatar, and two markers shown only when their flags are set. A click subscription
 * on the contact layout is made each time the row is attached and cleared when it is detached. The
 * click opens a dialog with the fields of whatever entry was bound most recently. Recycled rows
 * therefore only need setData again; they need no new listener.
 */
package com.velviren.app.ui.velviren.everminders.view

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.velviren.app.R
import com.velviren.app.network.reqres.velviren.GetEverMinders
import com.velviren.app.ui.MyAutoSizeTextView
import com.velviren.app.ui.velviren.everminders.EverMindersFragment
import com.velviren.app.util.loadAvatar
import com.velviren.app.util.loggedClicks
import com.velviren.app.util.showVelviRenDialog

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * The only constructor takes the fragment, so the row cannot be inflated from XML; that is why the
 * view-constructor lint is suppressed.
 */
@SuppressLint("ViewConstructor")
class EverMindersListItem(private val evermindersFragment: EverMindersFragment) : LinearLayout(evermindersFragment.requireContext()) {

    /**
     * Is set only by setData. A click before any bind would throw, because the property is still
     * uninitialised.
     */
    private lateinit var velviren: GetEverMinders.Response.VelviRen

    /**
     * Holds the click subscription. It is cleared on detach but stays usable, so later attaches
     * can add to it again.
     */
    private val compositeDisposable = CompositeDisposable()

    init {
        // attachToRoot is true, so the inflated children are added straight into this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.everminders_list_item, this, true)
        // Full width and content height, so each row spans the list.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findViewById<LinearLayout>(R.id.contactLayout)
                .loggedClicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Reads velviren when clicked, so it shows whichever entry setData bound
                    // last; setData must run before any click.
                    evermindersFragment.showVelviRenDialog(
                        velviren.pic,
                        velviren.firstname,
                        velviren.lastname,
                        velviren.everminderid,
                        velviren.year,
                        velviren.month,
                        velviren.day
                    )
                }
                .addTo(compositeDisposable)
    }

    fun setData(velviRen: GetEverMinders.Response.VelviRen) {
        velviren = velviRen
        // fullName is an extension declared inside the adapter's companion, so it is only visible
        // inside a run block on that companion.
        val fullName = EverMindersAdapter.Companion.run {
            velviRen.fullName
        }

        findViewById<TextView>(R.id.evermindersListItemMyVelviRen).visibility =
            if (velviren.ismyuser) View.VISIBLE else View.GONE
        findViewById<MyAutoSizeTextView>(R.id.tvVelviRenName).text = fullName
        findViewById<TextView>(R.id.tvMissingBirthday).visibility =
            if (velviRen.missing) View.VISIBLE else View.GONE
        findViewById<CircleImageView>(R.id.contactImage).loadAvatar(velviren.pic)
    }

    override fun onDetachedFromWindow() {
        // Clearing here and subscribing in onAttachedToWindow keeps one live click subscription
        // per attachment.
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }
}
