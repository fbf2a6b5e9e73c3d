package com.velviren.app.ui.sources

import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.event.GetEvents.Event
import com.velviren.app.realm.event.EventRealmHelper
import io.reactivex.Completable
import io.reactivex.Single

object EventSource : AbstractListSource<Event>(EventRealmHelper.getEventsRealmRx()) {
    /**
     * Only the events list of the response is kept; anything else in it is dropped.
     */
    override fun loadApi(): Single<List<Event>> =
            VelviRenApi.getEvents().map { it.events }

    override fun save(items: List<Event>): Completable = EventRealmHelper.saveEventsRealmRx(items)
}
