/*
 * Keeps one Entry per key, each merging a local load and a network load into a cache that replays
 * the latest successful value. The local load runs once when get first builds an Entry and fills
 * the cache only while it is still empty. Each reload starts a network load; every success updates
 * the cache and is saved in the background.
 */
package com.velviren.app.ui.sources

import com.velviren.app.util.log
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

abstract class AbstractKeySource<T, U> {

    private class RealmException : Exception()

    /**
     * Construction subscribes at once, so the local load starts immediately, while the network
     * load waits for the first reload.
     */
    inner class Entry(
        val key: T
    ) {

        private val trigger = PublishSubject.create<Unit>()

        private val api = trigger
            .observeOn(scheduler)
            .switchMap {
                // switchMap drops a load that is still running when reload fires again, so only
                // the newest request reaches the cache.
                loadApi(key)
                    .map { Result.Success(it) as Result<U> }
                    .toObservable()
                    .onErrorReturn {
                        log(it)
                        Result.Error(it)
                    }
            }
            .share()

        // An empty or failed local result is reported as an error
        private val realm = loadRealm(key)
            .subscribeOn(scheduler)
            .map { Result.Success(it) as Result<U> }
            .onErrorReturn { Result.Error(it) }
            .defaultIfEmpty(Result.Error(RealmException()))
            .toObservable()

        /**
         * Declared before init, because init subscribes into it. It holds only successes.
         */
        val cache: BehaviorRelay<Result.Success<U>> = BehaviorRelay.create()

        init {
            // Persist every successful API result
            api
                .filter { it is Result.Success<*> }
                .map { it as Result.Success<U> }
                .subscribe {
                    // Saving is fire-and-forget; a failure is only logged.
                    save(it.value)
                        .subscribeOn(scheduler)
                        .subscribe({}, { log(it) })
                }

            // The local result only fills the cache while it is still empty
            Observable.merge(
                    realm.filter { !cache.hasValue() },
                    api
                )
                .filter { it is Result.Success<*> }
                .map { it as Result.Success<U> }
                .subscribe(cache)
        }

        fun reload() {
            trigger.onNext(Unit)
        }

        // Without a cached value, an error is emitted only when both the local and the API load failed
        val observable
            get() =
                if (cache.hasValue()) cache
                else Observables
                    .combineLatest(realm, api)
                    .doOnSubscribe { reload() }
                    .filter { it.first is Result.Error<U> && it.second is Result.Error<U> }
                    .map { Result.Error<U>((it.second as Result.Error<U>).throwable) as Result<U> }
                    .mergeWith(cache)

        /**
         * Completes at once with the cached value if there is one. Otherwise it completes with the
         * first success, or with the network error when both loads fail.
         */
        val single
            get() =
                observable.firstOrError()
    }

    sealed class Result<U> {
        data class Success<U>(
            val value: U
        ) : Result<U>()

        class Error<U>(
            val throwable: Throwable
        ) : Result<U>()
    }

    /**
     * Used for the loads and the saves; subclasses may override it.
     */
    open val scheduler: Scheduler = Schedulers.io()

    private val mutableEntries = mutableMapOf<T, Entry>()

    val entries: Map<T, Entry>
        get() = mutableEntries

    /**
     * Returns null for keys that get never created or that clear removed.
     */
    fun reload(key: T) =
        mutableEntries[key]
            ?.reload()

    /**
     * Existing subscribers keep the removed Entry; a later get builds a fresh one that loads
     * again.
     */
    fun clear(key: T) =
        mutableEntries.remove(key)

    /**
     * Repeated calls with the same key share one Entry, one cache and one set of loads.
     */
    operator fun get(key: T) =
        if (mutableEntries.containsKey(key)) mutableEntries[key]!!
        else
            Entry(key)
                .apply {
                    mutableEntries[key] = this
                }

    /**
     * An empty Maybe counts as no local data and becomes a RealmException error.
     */
    protected abstract fun loadRealm(key: T): Maybe<U>

    protected abstract fun loadApi(key: T): Single<U>

    protected abstract fun save(item: U): Completable
}
