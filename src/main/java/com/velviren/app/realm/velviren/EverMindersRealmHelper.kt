/*
 * Stores everminder records in the default Realm and converts between stored VelviRenRealm rows
 * and GetEverMinders.Response.VelviRen objects in both directions. The Rx methods defer each read
 * or save until subscription, and each one opens its own Realm instance and closes it through use.
 */
package com.velviren.app.realm.velviren

import com.velviren.app.network.reqres.velviren.GetEverMinders
import io.reactivex.Completable
import io.reactivex.Single
import io.realm.Realm

object EverMindersRealmHelper {

    private fun getEverMinders(): List<GetEverMinders.Response.VelviRen> =
        Realm.getDefaultInstance().use {
            // Rows are mapped to response objects before use closes the Realm, so callers get
            // detached values rather than live Realm results.
            return it.where(VelviRenRealm::class.java)
                .findAll().map { realmVelviren ->
                    GetEverMinders.Response.VelviRen(realmVelviren)
                }
        }

    fun getEverMindersRealmRx(): Single<List<GetEverMinders.Response.VelviRen>> {
        return Single.fromCallable { getEverMinders() }
    }

    // Replaces all stored everminders with the given ones
    private fun saveEverMinders(everminders: List<VelviRenRealm>) = Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { it.delete(VelviRenRealm::class.java) }
        everminders.forEach { velviren ->
            realm.executeTransaction { it.copyToRealmOrUpdate(velviren) }
        }
    }

    fun saveEverMindersRealmRx(response: List<GetEverMinders.Response.VelviRen>): Completable {
        // An empty list completes at once and leaves the stored rows untouched instead of clearing
        // them.
        return if (response.isEmpty()) Completable.complete()
        else Completable.fromAction {
            saveEverMinders(response.map { VelviRenRealm(it) })
        }
    }

}
