/*
 * Connects the create-event view's back, cancel and done streams to navigation and to the
 * add-event request. The init block first fills the view with the current VelviRen and then
 * subscribes. Done turns the view's AddEventData into an AddEvent.Request, sends it, and lets the
 * screen close or stay depending on the outcome.
 */
package com.velviren.app.ui.event.createevent

import com.velviren.app.base.BasePresenter
import com.velviren.app.data.event.VelviRenRepositoryEventImpl
import com.velviren.app.data.velviren.model.RepoVelviRenInfo
import com.velviren.app.network.reqres.event.AddEvent
import com.velviren.app.ui.event.createevent.view.CreateEventView
import com.velviren.app.util.status
import io.reactivex.rxkotlin.addTo

class CreateEventPresenter(
    userInfo: RepoVelviRenInfo?,
    private val screen: CreateEventMvpContract.Screen,
    private val view: CreateEventView
) :
    BasePresenter() {

    init {
        // This runs before the subscriptions, so everList already holds the current VelviRen
        // before any Done press can be handled.
        showCurrentVelviRen(userInfo)
        view.back()
            .subscribe { screen.goBack() }
            .addTo(compositeDisposable)
        // Cancel leads to the same exit as back, and nothing is saved.
        view.cancel()
            .subscribe { screen.goBack() }
            .addTo(compositeDisposable)
        // Each Done press builds one request from the view's current AddEventData;
        // optionalYearDate must be set by then, or the !! accesses throw.
        view.done()
            .flatMapMaybe { addEventData ->
                VelviRenRepositoryEventImpl
                    .addEvent(
                        AddEvent.Request(
                            addEventData.eventType,
                            addEventData.name,
                            addEventData.optionalYearDate!!.year,
                            addEventData.optionalYearDate!!.month,
                            addEventData.optionalYearDate!!.day,
                            addEventData.isRecurring,
                            addEventData.everList.joinToString(",")
                        )
                    )
                    .lifecycle()
                    .progress(view)
                    .doOnError {
                        view.showMsgErrorAddingEvent(it.status)
                        // Stay on the screen when there is no connection, so the user can retry
                        if (!(it.message?.contains("No address associated with hostname") == true)) {
                            // With a null message the check gives null, which is not true, so the
                            // screen still closes; only a message containing that host text keeps
                            // it open.
                            screen.goBack()
                        }
                    }
                    .doOnSuccess { screen.goBackEventCreated(addEventData) }
                    // A failed add ends only this request, so a later Done sends again.
                    .toMaybe()
                    .onErrorComplete()
            }
            .subscribeDefault()
    }

    private fun showCurrentVelviRen(userInfo: RepoVelviRenInfo?) {
        // With a null userInfo nothing is set, so everList and the shown user info stay as the
        // view had them.
        userInfo?.let {
            // The new event starts attached to this VelviRen only. The set is later joined for
            // the request, e.g. {3, 7} -> "3,7".
            view.addEventData.everList = mutableSetOf(it.velvirenId)
            view.setUserInfo(it)
        }
    }
}
