/*
 * Reads and replaces the cached groups in the default Realm, converting between network group
 * objects and GroupRealm; the Rx wrappers defer the work until subscription.
 */
package com.velviren.app.realm.group

import com.velviren.app.network.reqres.group.GetGroups

import io.reactivex.Completable
import io.reactivex.Single
import io.realm.Realm

object GroupRealmHelper {
    internal fun getGroups(): List<GetGroups.Response.Group> {
        Realm.getDefaultInstance().use {
            // Results are mapped before use closes the Realm, because managed objects can't be
            // read once it is closed.
            return it.where(GroupRealm::class.java).findAll()
                .map { GetGroups.Response.Group(it) }
        }
    }

    fun getGroupsRealmRx(): Single<List<GetGroups.Response.Group>> =
        Single.fromCallable { getGroups() }

    internal fun saveGroups(groups: List<GroupRealm>) {
        Realm.getDefaultInstance().use {
            try {
                // A failed delete is ignored, and saving still goes ahead.
                it.executeTransaction { realm ->
                    realm.delete(GroupRealm::class.java)
                }
            } catch (exception: Exception) { }

            // Each group is saved in its own transaction; if a groupid repeats in the list, the
            // later group overwrites the earlier one.
            groups.forEach { group ->
                it.executeTransaction { realm -> realm.copyToRealmOrUpdate(group) }
            }
        }
    }

    fun saveGroupsRealmRx(response: List<GetGroups.Response.Group>): Completable =
        Completable.fromAction { saveGroups(response.map { GroupRealm(it) }) }

}
