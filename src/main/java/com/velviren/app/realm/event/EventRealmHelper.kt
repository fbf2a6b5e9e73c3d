/*
 * Loads and stores events in the default Realm, converting between network event models and
 * EventRealm rows. Each call opens and closes its own Realm instance, and the Rx variants hold off
 * that blocking work until subscription.
 */
package com.velviren.app.realm.event

import com.velviren.app.data.event.model.EventMapper
import com.velviren.app.network.reqres.event.GetEvent
import com.velviren.app.network.reqres.event.GetEvents
import io.reactivex.Completable
import io.reactivex.Single
import io.realm.Realm

object EventRealmHelper {

    fun getEventsRealmRx(): Single<List<GetEvents.Event>> {

        return Single.fromCallable {
            Realm.getDefaultInstance().use { mRealm ->
                mRealm.where(EventRealm::class.java).findAll().map {
                    GetEvents.Event(it)
                }
            }
        }
    }

    fun saveEventsRealmRx(response: List<GetEvents.Event>): Completable {

        return Completable.fromAction {
            Realm.getDefaultInstance().use { mRealm ->
                mRealm.executeTransaction { realm ->
                    // Replaces all stored events with the given list
                    realm.delete(EventRealm::class.java)

                    response.forEach { event ->
                        realm.copyToRealmOrUpdate(EventRealm(event))
                    }
                }
            }
        }
    }

    /**
     * findFirst returns null for an unknown id, so the !! throws; through getEventRealmRx this
     * reaches subscribers as an error.
     */
    internal fun getEventRealm(eventId: String): GetEvents.Event {
        return Realm.getDefaultInstance().use { realm ->
            EventMapper.transformFromRealmEvent(realm.where(EventRealm::class.java).equalTo(EventRealm.EVENT_ID, eventId).findFirst()!!)
        }
    }

    fun getEventRealmRx(eventId: String): Single<GetEvents.Event> {
        return Single.fromCallable {
            getEventRealm(eventId)
        }
    }

    fun saveEventRealmRx(event: GetEvent.Response): Completable {

        return Completable.fromAction {
            saveEventRealm(event.event)
        }
    }

    /**
     * Inserts or updates one event and leaves the other stored events in place, unlike
     * saveEventsRealmRx.
     */
    internal fun saveEventRealm(event: GetEvent.Event) {

        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                r.copyToRealmOrUpdate(EventRealm(event))
            }
        }
    }
}
