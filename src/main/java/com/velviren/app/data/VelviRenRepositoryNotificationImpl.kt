/*
 * Serves the notification repository contract by handing remote calls to VelviRenApi, local
 * deletion to NotificationRealmHelper and name lookups to SourceUtils. transToRealm turns server
 * responses into Realm records and numbers each by its position in the given list.
 */
package com.velviren.app.data

import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.notification.DeleteNotification
import com.velviren.app.network.reqres.notification.NotificationResponse
import com.velviren.app.network.reqres.wish.GetWish
import com.velviren.app.realm.notification.NotificationEvent
import com.velviren.app.realm.notification.NotificationRealm
import com.velviren.app.realm.notification.NotificationRealmHelper
import com.velviren.app.ui.notification.NotificationContract
import com.velviren.app.ui.sources.SourceUtils
import com.velviren.app.util.toRealm

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

object VelviRenRepositoryNotificationImpl: NotificationContract.Repo {

    override fun getEverMindersNames(velvirenIds: List<String>): Single<List<String>> {
        // Lookups are merged as they finish, so the order of names may not match velvirenIds
        // when they run asynchronously. An empty id list gives an empty list.
        return Observable.fromIterable(velvirenIds)
            .flatMapSingle {
                // An id whose lookup completes without a value yields an empty string, so the
                // result has one entry per id. An error from any lookup fails the whole Single.
                SourceUtils.getVelviRenSingleSuccess(it).map { it.firstname }.defaultIfEmpty("").toSingle()
            }
            .toList()
    }

    override fun getWish(wishId: String, eventId: String, velvirenId: String): Single<GetWish.Response.Wish> {
        // The API takes velvirenId first, not wishId.
        return VelviRenApi.getWish(velvirenId, wishId, eventId).map { it.wish }
    }

    override fun deleteNotificationLocal(id: String): Completable {
        // fromAction runs the Realm delete only on subscription and reports any exception it
        // throws as an error of the Completable.
        return Completable.fromAction{
            NotificationRealmHelper.deleteNotification(id)
        }
    }

    override fun deleteNotificationFromRemote(id: String): Single<DeleteNotification.Response> {
        return VelviRenApi.deleteNotification(id)
    }

    /**
     * Each record's index is its position in the input list, so the third response gets index 2
     * and stored records keep the order of the input list.
     */
    fun transToRealm(notifications: List<NotificationResponse>): List<NotificationRealm> =
        notifications.mapIndexed { index, notificationResponse ->
            NotificationRealm(
                id = notificationResponse.id,
                index = index,
                type = notificationResponse.type,
                text = notificationResponse.text,
                date = notificationResponse.date,
                everminders = notificationResponse.everMinders.toRealm(),
                event = notificationResponse.event?.let {
                    // A response without an event stores a null event rather than an empty one.
                    NotificationEvent(
                        it.eventid,
                        it.eventType
                    )
                },
                wishid = notificationResponse.wishid,
                fromuserid = notificationResponse.fromuserid,
                senderVelviRenId = notificationResponse.senderVelviRenId,
                groupId = notificationResponse.groupId
            )
        }
}
