/*
 * Builds the birthday section of the create-event form: inflates its layout, configures the person
 * chooser, and copies edits into addEventData through Rx subscriptions made on attach and added to
 * compositeDisposable. setEvent prefills from an existing RepoEvent and locks the chooser. Unless
 * the form was opened from a wish, it also shows a wish button that finds the matching event in
 * EventSource's cached stream and opens SendWishActivity for it.
 */
package com.velviren.app.ui.event.createevent.view.middleview

import android.content.Context
import android.view.View
import com.velviren.app.R
import com.velviren.app.data.velviren.model.RepoEvent
import com.velviren.app.data.velviren.model.RepoVelviRenInfo
import com.velviren.app.ui.event.createevent.view.middleview.model.BirthdayEventData
import com.velviren.app.ui.sendwish.SendWishActivity
import com.velviren.app.ui.sources.EventSource
import com.velviren.app.util.loggedClicks
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.create_event_birthday_layout.view.*

class CreateEventMiddleViewBirthday(context: Context) : CreateEventMiddleView(context) {

  override val addEventData = BirthdayEventData()

  init {
    View.inflate(context, R.layout.create_event_birthday_layout, this)
    btnChooseVelviRen.apply {
      val defaultButtonText = getContext().getString(R.string.whose_birthday)
      setDefaultText(defaultButtonText)
      val addTitle = getContext().getString(R.string.choose_em_for_your_event)
      setTitle("Add Event", addTitle)
      // The chooser reads a fresh list copy of the current selection each time it asks.
      existingEverMindersCallback = {
        addEventData.everList.toList()
      }
    }
  }

  override fun setEvent(event: RepoEvent, fromWish: Boolean) {
    super.setEvent(event, fromWish)
    edtBirthDate.setInitialDate(event.optionalYearDate)
    // singleOrNull yields null for zero or several ids, so the chooser is only filled when exactly
    // one person is attached, but it is disabled either way.
    val velviren = event.evermindersIds.singleOrNull()
    btnChooseVelviRen.apply {
      if (velviren != null) {
        btnChooseVelviRen.setData(velviren)
      }
      btnChooseVelviRen.isEnabled = false
    }

    if (!fromWish) {
      createEventBirthdayWish.apply {
        this.visibility = View.VISIBLE
        // Each click switches to the cached event stream, and single needs exactly one event whose
        // eventid equals this event's id.
        loggedClicks()
            .flatMap { EventSource.cachedObservable }
            .subscribe { events ->
              context.startActivity(SendWishActivity.newIntent(context, events
                  .single { e -> e.eventid == event.id }))
            }
            .addTo(compositeDisposable)
      }
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Removing the chooser's data clears the selection to an empty set.
    btnChooseVelviRen.onRemoveData
        .subscribe { addEventData.everList = emptySet() }
        .addTo(compositeDisposable)
    edtBirthDate.optionalYearDate
        .subscribe { addEventData.optionalYearDate = it }
        .addTo(compositeDisposable)
    btnChooseVelviRen.singleSelectObservable()
        .subscribe {
          // Single select replaces the whole set, so this path leaves at most one id in everList.
          addEventData.everList = setOf(it.everminderid)
        }
        .addTo(compositeDisposable)
  }

  // Fixes whose birthday it is and disables the chooser so it cannot be changed.
  fun setWhoseBirthday(userInfo: RepoVelviRenInfo) {
    btnChooseVelviRen.apply {
      setData(userInfo)
      isEnabled = false
    }
  }
}
