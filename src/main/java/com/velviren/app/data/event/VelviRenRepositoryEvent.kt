/*
 * Declares event operations as RxJava Singles: add and edit take request objects and return raw
 * responses, while fetching by id returns a single event.
 */
package com.velviren.app.data.event

import com.velviren.app.network.reqres.event.AddEvent
import com.velviren.app.network.reqres.event.EditEvent
import com.velviren.app.network.reqres.event.GetEvents

import io.reactivex.Single

interface VelviRenRepositoryEvent {
    fun addEvent(addEventRequest: AddEvent.Request): Single<AddEvent.Response>
    fun editEvent(editEventRequest: EditEvent.Request): Single<EditEvent.Response>
    fun getEvent(eventId: String): Single<GetEvents.Event>
}
