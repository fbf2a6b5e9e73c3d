package com.velviren.app.ui.sources

import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.group.GetGroups.Response.Group
import com.velviren.app.realm.group.GroupRealmHelper
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

object GroupSource : AbstractListSource<Group>(GroupRealmHelper.getGroupsRealmRx()) {
    override fun loadApi(): Single<List<Group>> =
            VelviRenApi.getGroups().map { it.groups }

    override fun save(items: List<Group>): Completable = GroupRealmHelper.saveGroupsRealmRx(items)

    /**
     * Must only be called once the cache holds a value; every group with this id is removed.
     */
    fun delete(groupId: String) {
        val newData = cache.value!!.toMutableList().apply {
            removeAll { it.groupid == groupId }
        }
        cache.accept(newData)
        save(newData).subscribeOn(Schedulers.io()).subscribe()

        reload()
    }

    /**
     * Null until the cache first holds a value.
     */
    val cachedValue: List<Group>? get() = cache.value
}
