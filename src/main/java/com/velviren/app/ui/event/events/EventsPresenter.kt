/*
 * Binds an events stream to an events view on the main thread, showing each emitted list and
 * toggling an empty state. Pull-to-refresh and refresh() both ask EventSource to reload rather
 * than the stream passed in.
 */
package com.velviren.app.ui.event.events

import com.velviren.app.base.BasePresenter
import com.velviren.app.network.reqres.event.GetEvents
import com.velviren.app.ui.event.events.view.EventsView
import com.velviren.app.ui.sources.EventSource
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

class EventsPresenter(
    eventsObservable: Observable<List<GetEvents.Event>>,
    private val eventsView: EventsView
) : BasePresenter() {

    init {
        eventsView.onRefresh().subscribe { refresh() }.addTo(compositeDisposable)

        eventsObservable
            .observeOn(AndroidSchedulers.mainThread())
            .lifecycle()
            .refresh(eventsView)
            .doOnNext { events ->
                eventsView.showEvents(events)
                // A list of size 0 turns the empty state on; any item turns it off.
                eventsView.showEmptyState(events.isEmpty())
            }
            .subscribeDefault()
    }

    fun refresh() {
        EventSource.reload()
    }
}
