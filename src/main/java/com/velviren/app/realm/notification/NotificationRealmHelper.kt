/*
 * Loads, replaces and deletes stored notifications on the default Realm, and each call opens and
 * closes its own instance through use. The Rx variants wrap this blocking work so that it runs
 * only on subscription, on the thread where the caller subscribes.
 */
package com.velviren.app.realm.notification

import android.util.Log
import com.velviren.app.network.reqres.notification.NotificationResponse
import io.reactivex.Completable
import io.reactivex.Single
import io.realm.Realm

object NotificationRealmHelper {

    private fun getAllNotification(): List<NotificationResponse> {
        return Realm.getDefaultInstance().use {
            // Sorts by index in ascending order and maps each record to a response before use
            // closes the Realm.
            it.where(NotificationRealm::class.java).findAll().toList().sortedBy { item -> item.index }.map { NotificationResponse(it) }
        }
    }

    fun getAllNotificationRx(): Single<List<NotificationResponse>> {
        return Single.fromCallable {
            getAllNotification()
        }
    }


    // Replaces all stored notifications with the given ones
    private fun saveNotification(notificationRealms: List<NotificationRealm>) {
        Realm.getDefaultInstance().use {
            try {
                it.executeTransaction {
                    // Clears every stored notification first; if that fails, the error is only
                    // logged and saving still goes ahead.
                    it.delete(NotificationRealm::class.java)
                }
            } catch (e: Exception) {
                Log.d("", "saveNotification: ${e.message}")
            }

            for (notification in notificationRealms) {
                // Each record gets its own transaction, so a later failure leaves the earlier
                // records saved, and a repeated id overwrites the earlier copy.
                it.executeTransaction {
                    it.copyToRealmOrUpdate(notification)
                }
            }
        }
    }

    fun saveNotificationRx(notificationRealms: List<NotificationRealm>): Completable {
        return Completable.fromAction {
            saveNotification(notificationRealms)
        }
    }


    /**
     * Returns null when no record matches id.
     */
    fun deleteNotification(id: String): Unit? {
        return Realm.getDefaultInstance().use {
            val realmObject = it.where(NotificationRealm::class.java).equalTo(NotificationRealm.ID, id).findFirst()
            realmObject?.let { item ->
                it.executeTransaction {
                    item.deleteFromRealm()
                }
            }
        }
    }
}
