/*
 * Reads and saves VelviRenInfoRealm rows in the default Realm, with each call opening its own
 * instance and closing it through use. Reads convert the stored row into a
 * GetVelviRenInfo.Response before the Realm closes, and the Rx versions defer the same work until
 * subscription.
 */
package com.velviren.app.realm.velviren

import com.velviren.app.network.reqres.velviren.GetVelviRenInfo
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.realm.Realm

object VelviRenInfoRealmHelper {

    /**
     * Returns null when no row has this id; the conversion runs inside use, so the Realm is still
     * open while the row's fields are read.
     */
    internal fun getVelviRenInfoRealm(id: String): GetVelviRenInfo.Response? {
        Realm.getDefaultInstance().use { realm ->
            realm.where(VelviRenInfoRealm::class.java)
                .equalTo(VelviRenInfoRealm.VELVIREN_ID, id)
                .findFirst()?.let {
                    // Inline use lets this return leave the function while still closing the
                    // Realm.
                    return GetVelviRenInfo.Response(it)
                }
            return null
        }
    }

    fun getVelviRenInfoRealmRx(id: String): Maybe<GetVelviRenInfo.Response> {
        // A null result makes the Maybe complete empty instead of emitting an error.
        return Maybe.fromCallable { getVelviRenInfoRealm(id) }
    }

    /**
     * Saves user object into realm database.
     */
    internal fun saveVelviRenInfoRealm(item: VelviRenInfoRealm) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // executeTransaction commits the write, or cancels it if the copy throws.
                it.copyToRealmOrUpdate(item)
            }
        }
    }

    /**
     * Saves user object into realm database with Rx.
     */
    fun saveVelviRenInfoRealmRx(item: VelviRenInfoRealm): Completable {
        // The save runs only on subscription, and any exception it throws reaches the
        // Completable's onError.
        return Single.just(item)
            .flatMapCompletable { velviRenInfoRealm ->
                Completable.fromAction { this.saveVelviRenInfoRealm(velviRenInfoRealm) }
            }
    }
}
