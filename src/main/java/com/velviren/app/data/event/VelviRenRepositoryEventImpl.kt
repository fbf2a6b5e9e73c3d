/*
 * Passes add and edit requests straight to VelviRenApi, while getEvent sends the fetched event
 * through the local Realm store before returning it.
 */
package com.velviren.app.data.event

import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.event.AddEvent
import com.velviren.app.network.reqres.event.EditEvent
import com.velviren.app.network.reqres.event.GetEvents
import com.velviren.app.realm.event.EventRealmHelper

import io.reactivex.Single

object VelviRenRepositoryEventImpl: VelviRenRepositoryEvent {
    override fun getEvent(eventId: String): Single<GetEvents.Event> {
        // The event is saved first and then read back by id, so callers receive the stored copy.
        // If the save fails, the read never runs.
        return VelviRenApi.getEvent(eventId).flatMapCompletable {
            EventRealmHelper.saveEventRealmRx(it)
        }.andThen(EventRealmHelper.getEventRealmRx(eventId))
    }

    override fun addEvent(addEventRequest: AddEvent.Request): Single<AddEvent.Response> {
        return VelviRenApi.addEvent(addEventRequest)
    }

    override fun editEvent(editEventRequest: EditEvent.Request): Single<EditEvent.Response> {
        return VelviRenApi.editEvent(editEventRequest)
    }
}
