package com.velviren.app.ui.sources

import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.velviren.GetEverMinders.Response.VelviRen
import com.velviren.app.realm.velviren.EverMindersRealmHelper
import io.reactivex.Completable
import io.reactivex.Single

object VelviRenSource : AbstractListSource<VelviRen>(EverMindersRealmHelper.getEverMindersRealmRx()) {
    /**
     * Only the everminders list of the response is kept.
     */
    override fun loadApi(): Single<List<VelviRen>> =
            VelviRenApi.getEverminders().map { it.everminders }

    override fun save(items: List<VelviRen>): Completable = EverMindersRealmHelper.saveEverMindersRealmRx(items)

    fun clear(id: String) {
        // drop the item from cache without emitting null, then reload.
        // @param id id of velviren which need to be removed from cache
        cache.value?.let { list ->
            cache.accept(list.filter { it.everminderid != id })
        }

        // Reload runs even when the cache held no value to filter.
        reload()
    }
}
