/*
 * Builds the free-form "other" section of the create-event form, with an event name, a date, a
 * recurring switch and a multi-select person chooser. While attached, each widget's changes are
 * streamed into addEventData and the subscriptions are added to compositeDisposable. setEvent
 * fills the widgets from an existing event. setUserInfo preselects one person in both the chooser
 * and the data.
 */
package com.velviren.app.ui.event.createevent.view.middleview

import android.content.Context
import android.view.View
import com.velviren.app.R
import com.velviren.app.data.velviren.model.RepoEvent
import com.velviren.app.data.velviren.model.RepoVelviRenInfo
import com.velviren.app.network.reqres.velviren.GetEverMinders
import com.velviren.app.ui.event.createevent.view.middleview.model.OtherEventData
import com.jakewharton.rxbinding2.widget.checkedChanges
import com.jakewharton.rxbinding2.widget.textChanges
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.create_event_other_layout.view.*

class CreateEventMiddleViewOther(context: Context) : CreateEventMiddleView(context) {

  override val addEventData = OtherEventData()

  init {
    View.inflate(context, R.layout.create_event_other_layout, this)
    initViewObs()
    // The chooser's list does not take part in nested scrolling with its parent.
    btnChooseVelviRen.recyclerView.isNestedScrollingEnabled = false
    btnChooseVelviRen.hideSelf = false
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    edtOtherDate.optionalYearDate
        .subscribe { addEventData.optionalYearDate = it }
        .addTo(compositeDisposable)
    // RxBinding's textChanges emits the current text on subscribe, so name is set even before any
    // typing; checkedChanges does the same for isRecurring.
    edtEventName.textChanges()
        .subscribe { addEventData.name = it.toString() }
        .addTo(compositeDisposable)
    // Converting to a set drops duplicate ids.
    btnChooseVelviRen.multiSelectOnlyIds()
        .subscribe { ids ->
          addEventData.everList = ids.toSet()
        }
        .addTo(compositeDisposable)
    recurringSwitch.checkedChanges()
        .subscribe { addEventData.isRecurring = it }
        .addTo(compositeDisposable)
  }

  private fun initViewObs() {
    btnChooseVelviRen.apply {
      val addTitle = context.getString(R.string.choose_everminders_for_your_event)
      setTitle("Add Event", addTitle)
    }
  }

  override fun setEvent(event: RepoEvent, fromWish: Boolean) {
    super.setEvent(event, fromWish)
    edtEventName.setText(event.name)
    edtOtherDate.setInitialDate(event.optionalYearDate)
    recurringSwitch.isChecked = event.recurring
    btnChooseVelviRen.setVelviRenIds(event.evermindersIds.toList())
  }

  fun setUserInfo(userInfo: RepoVelviRenInfo) {
    // A null picture URL becomes an empty string, and the entry is marked as not missing.
    val minder = GetEverMinders.Response.VelviRen(
        userInfo.firstName,
        userInfo.lastName,
        userInfo.velvirenId,
        pic = userInfo.picUrl ?: "",
        missing = false
    )
    btnChooseVelviRen.setEverMinders(listOf(minder))
    // The data is written here as well as shown in the chooser, so everList holds exactly this one
    // id until the chooser emits again.
    addEventData.everList = setOf(userInfo.velvirenId)
  }

  fun hideName() {
    // GONE also frees the field's layout space.
    edtEventName.visibility = View.GONE
  }
}
