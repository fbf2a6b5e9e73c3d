/*
 * Drives the edit-event screen: it mirrors the activity's validity stream onto the done button and
 * fills the form from the existing event. On done it either toasts the form's error or sends an
 * edit request built from the form and the original event id. Success finishes the screen as
 * edited. A failure finishes it without action unless the message mentions an unresolved host
 * name, in which case the screen stays open.
 */
package com.velviren.app.ui.event.editevent

import android.widget.Toast
import com.velviren.app.base.BasePresenter
import com.velviren.app.data.event.VelviRenRepositoryEventImpl
import com.velviren.app.data.velviren.model.RepoEvent
import com.velviren.app.network.reqres.event.EditEvent
import io.reactivex.rxkotlin.addTo

class EditEventPresenter(
    private val event: RepoEvent,
    private val activity: EditEventActivity
) : BasePresenter() {

    init {
        activity.done().subscribe { onDone() }.addTo(compositeDisposable)
        activity.isDataValidObs().subscribe(this::onDataValid).addTo(compositeDisposable)

        activity.showEvent(event)
    }

    private fun onDataValid(dataValid: Boolean) {
        if (dataValid) {
            activity.enableDoneBtn()
        } else {
            activity.disableDoneBtn()
        }
    }

    private fun onDone() {
        val errorMessage = activity.middleView.addEventData.errorMessage
        // An empty message means the form passed its checks; any other text is shown as is.
        if (errorMessage.isEmpty()) {
            editEventFlow()
        } else {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    private fun editEventFlow() {
        val addEventData = activity.middleView.addEventData
        // optionalYearDate must be non-null at this point, because each of its three reads uses
        // !!; the ever list is sent as one comma-joined string, so [a, b] becomes "a,b".
        val editEvent = EditEvent.Request(
            event.id,
            addEventData.eventType,
            addEventData.name,
            addEventData.optionalYearDate!!.year,
            addEventData.optionalYearDate!!.month,
            addEventData.optionalYearDate!!.day,
            addEventData.isRecurring,
            addEventData.everList.joinToString(",")
        )

        VelviRenRepositoryEventImpl.editEvent(editEvent)
            .lifecycle()
            .progress(activity)
            .doOnSuccess { activity.finishEventEdited() }
            .doOnError(this::onEditError)
            .subscribeDefault()
    }

    private fun onEditError(throwable: Throwable) {
        // A null message makes the safe call yield null, and null is not true, so the screen still
        // finishes.
        if (throwable.message?.contains("No address associated with hostname") != true) {
            // don't finish if no internet error
            activity.finishNoAction()
        }
    }

    override fun noInternetError() {
        activity.noInternetNotify()
    }
}
