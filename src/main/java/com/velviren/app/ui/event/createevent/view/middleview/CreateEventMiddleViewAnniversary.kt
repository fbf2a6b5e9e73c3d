/*
 * Anniversary variant of the middle section, with two VelviRen picker buttons and a date field
 * whose values are written into AnniversaryEventData. setEvent fills and locks the buttons for an
 * existing event. Unless the screen was opened from a wish, setEvent also shows a button that
 * opens the wish screen for that event. Picker and date subscriptions are made on each attach and
 * cleared by the base class on detach.
 */
package com.velviren.app.ui.event.createevent.view.middleview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.velviren.app.R
import com.velviren.app.data.velviren.model.RepoEvent
import com.velviren.app.data.velviren.model.RepoVelviRenInfo
import com.velviren.app.ui.event.createevent.view.middleview.model.AnniversaryEventData
import com.velviren.app.ui.sendwish.SendWishActivity
import com.velviren.app.ui.sources.EventSource
import com.velviren.app.util.PairIterator
import com.velviren.app.util.loggedClicks
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.create_event_anniversary_layout.view.*

class CreateEventMiddleViewAnniversary(context: Context) : CreateEventMiddleView(context) {

    override val addEventData = AnniversaryEventData()
    // This is lazy so the synthetic view lookups run only after the layout is inflated in init;
    // the A, B order is the order used when pairing with event ids.
    private val buttons by lazy {
        listOf(chooseVelviRenButtonA, chooseVelviRenButtonB)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.create_event_anniversary_layout, this, true)

        buttons.forEach {
            it.hideSelf = false
            it.setDefaultText("Whose anniversary?")
            it.setTitle("Add Event", "Choose VelviRen for your event")
            // On each call this returns a fresh copy of the ids currently held in the event data.
            it.existingEverMindersCallback = { addEventData.everList.toList() }
        }

        edtAnniversaryDate.setText("Date")
    }

    override fun setEvent(event: RepoEvent, fromWish: Boolean) {
        super.setEvent(event, fromWish)

        edtAnniversaryDate.setInitialDate(event.optionalYearDate)

        // Each button paired with an id of the event shows that id and is disabled, so the chosen
        // VelviRen of an existing event cannot be changed here.
        for ((button, id) in PairIterator(buttons, event.evermindersIds)) {
            button.setData(id)
            button.isEnabled = false
        }


        if (!fromWish) {

            createEventAnniversaryWish.apply {
                visibility = View.VISIBLE
                // Each click switches to the cached event source and opens SendWishActivity for
                // the entry whose eventid equals this event's id; single throws when there is no
                // match or more than one.
                loggedClicks()
                        .flatMap { EventSource.cachedObservable  }
                        .subscribe {
                            context.startActivity(SendWishActivity.newIntent(context,
                                    it.single { e -> e.eventid == event.id }))
                        }.addTo(compositeDisposable)
            }

        }
    }

    // These subscriptions are rebuilt on every attach, and the base class clears them on detach,
    // so they do not stack up.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        compositeDisposable += chooseVelviRenButtonA.singleSelectObservable().subscribe {
            addEventData.velviRenIdA = it.everminderid
        }

        // Removing a pick resets the matching id to null.
        compositeDisposable += chooseVelviRenButtonA.onRemoveData.subscribe {
            addEventData.velviRenIdA = null
        }

        compositeDisposable += chooseVelviRenButtonB.singleSelectObservable().subscribe {
            addEventData.velviRenIdB = it.everminderid
        }

        compositeDisposable += chooseVelviRenButtonB.onRemoveData.subscribe {
            addEventData.velviRenIdB = null
        }

        edtAnniversaryDate.optionalYearDate.subscribe {
            addEventData.optionalYearDate = it
        }.addTo(compositeDisposable)
    }

    // Fills slot A with the given user and writes the id straight into the data, without waiting
    // for a selection from button A.
    fun setUserInfo(userInfo: RepoVelviRenInfo) {
        chooseVelviRenButtonA.setData(userInfo)
        addEventData.velviRenIdA = userInfo.velvirenId
    }

}
