/*
 * Keeps the app's cached sources in step and looks minders up across them. Each reload helper
 * reloads the event, minder-list and group sources, then reloads or clears only the per-id info
 * entries it affects. A lookup reads the cached minder list first and falls back to the info
 * source, turning its entry into a list-style record. Deleting a notification clears the local
 * cache entry before the remote call, and reloads only after the remote delete succeeds.
 */
package com.velviren.app.ui.sources

import android.util.Log
import com.velviren.app.data.VelviRenRepositoryNotificationImpl
import com.velviren.app.network.reqres.velviren.GetEverMinders
import com.velviren.app.util.log
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

object SourceUtils {

    fun reloadVelviRen(id: String) = reloadEverMinders(listOf(id))
    fun reloadEverMinders(ids: Collection<String>) {
        EventSource.reload()
        VelviRenSource.reload()
        GroupSource.reload()
        ids.forEach { VelviRenInfoSource.reload(it) }
    }

    fun reloadUser(id: Int) {
        EventSource.reload()
        VelviRenSource.reload()
        GroupSource.reload()
        // Only info entries whose cached value matches this user are reloaded; entries with no
        // cached value yet compare as null and are skipped.
        VelviRenInfoSource.entries.values
            .filter {
                it.cache.value?.value?.userid?.toInt() == id
            }
            .forEach { it.reload() }
    }

    fun removeVelviRen(id: String) {
        EventSource.reload()
        // Unlike the reload helpers, this drops the id's entries instead of refetching them.
        VelviRenSource.clear(id)
        GroupSource.reload()
        VelviRenInfoSource.clear(id)
    }

    private fun getVelviRenObservable(
        id: String
    ): Observable<AbstractKeySource.Result<GetEverMinders.Response.VelviRen>> {
        return VelviRenSource.cachedObservable
            .flatMap {
                // singleOrNull gives null both when no item matches and when several share the id,
                // so duplicates also fall through to the info source.
                val existingVelviRen = it.singleOrNull { it.everminderid == id }

                if (existingVelviRen != null) {
                    Observable.just(AbstractKeySource.Result.Success(existingVelviRen))
                } else {
                    // Not in the cached list: build the minder from its info entry instead
                    VelviRenInfoSource[id].observable.map {
                        when (it) {
                            is AbstractKeySource.Result.Success -> {
                                val success = it.value
                                val birthday = success.birthday
                                // With no birthday, the fifth argument is true and year, month and
                                // day are all null.
                                val minder = GetEverMinders.Response.VelviRen(
                                    success.firstname,
                                    success.lastname,
                                    success.velvirenId,
                                    success.member,
                                    birthday == null,
                                    success.pic,
                                    success.ismyuser,
                                    birthday?.year,
                                    birthday?.month,
                                    birthday?.day
                                )
                                AbstractKeySource.Result.Success(minder)
                            }
                            is AbstractKeySource.Result.Error -> AbstractKeySource.Result.Error<GetEverMinders.Response.VelviRen>(
                                it.throwable
                            )
                        }
                    }
                }
            }
    }

    /**
     * Only the first emission is used, so later cache updates are ignored.
     */
    fun getVelviRenSingle(id: String): Single<AbstractKeySource.Result<GetEverMinders.Response.VelviRen>> = getVelviRenObservable(id).firstOrError()
    /**
     * Error results are filtered out, so the Maybe completes empty instead of emitting them.
     */
    fun getVelviRenSingleSuccess(id: String): Maybe<GetEverMinders.Response.VelviRen> = getVelviRenSingle(id)
        .doOnSuccess { Log.e("asdf", "result for $id: $it")}
        .filter { it is AbstractKeySource.Result.Success }
        .map { it as AbstractKeySource.Result.Success }
        .map { it.value }

    fun deleteNotification(id: String): Disposable {
        NotificationSource.clear(id)
        // The reload and local delete run only after the remote delete emits; any failure is only
        // logged, and the returned Disposable lets the caller cancel the chain.
        return VelviRenRepositoryNotificationImpl.deleteNotificationFromRemote(id)
            .flatMapCompletable {
                NotificationSource.reload()
                VelviRenRepositoryNotificationImpl.deleteNotificationLocal(id)
            }
            .subscribe({}, { log(it) })
    }
}
