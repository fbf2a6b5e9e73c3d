package com.velviren.app.ui.sources

import com.velviren.app.data.VelviRenRepositoryNotificationImpl
import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.notification.NotificationResponse
import com.velviren.app.realm.notification.NotificationRealmHelper
import io.reactivex.Completable
import io.reactivex.Single

object NotificationSource : AbstractListSource<NotificationResponse>(NotificationRealmHelper.getAllNotificationRx()) {
    override fun loadApi(): Single<List<NotificationResponse>> =
            VelviRenApi.getNotifications().map { it.notifications }

    /**
     * Items are converted to their Realm form before saving.
     */
    override fun save(items: List<NotificationResponse>): Completable =
            NotificationRealmHelper.saveNotificationRx(VelviRenRepositoryNotificationImpl.transToRealm(items))

    /**
     * Only the cache changes here: nothing is reloaded or saved, and a cache without a value is
     * left as is.
     */
    fun clear(id: String) {
        // drop the item from cache without emitting null.
        // @param id id of notification which need to be removed from cache
        cache.value?.let { list ->
            cache.accept(list.filter { it.id != id })
        }
    }
}
