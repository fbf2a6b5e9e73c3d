/*
 * Holds one list in a cache that replays the latest value. The constructor's local load fills it
 * first, and network loads update it. The network stream loads once at construction and again on
 * each reload, saving each list in the background.
 */
package com.velviren.app.ui.sources

import com.velviren.app.util.log
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

abstract class AbstractListSource<T>(
    loadRealm: Single<List<T>>
) {

    private val trigger = PublishSubject.create<Unit>()

    protected val cache = BehaviorRelay.create<List<T>>()

    // Failed API loads are logged and emit nothing
    private val api = trigger
        .startWith(Unit)
        .observeOn(Schedulers.io())
        .switchMapMaybe {
            loadApi()
                .toMaybe()
                .onErrorResumeNext(Function<Throwable, Maybe<List<T>>> {
                    log(it)
                    // A failed load leaves the cache unchanged, and a pending newSingle keeps
                    // waiting for a later success.
                    Maybe.never()
                })
        }
        .doOnNext {
            save(it)
                .subscribeOn(Schedulers.io())
                .subscribe()
        }
        .share()

    fun reload() {
        trigger.onNext(Unit)
    }

    val cachedObservable
        get() = cache

    /**
     * Emits the cached list if there is one, then the list from the load this subscription
     * triggers.
     */
    val newObservable
        get() =
            cachedObservable
                .doOnSubscribe { reload() }

    val cachedSingle
        get() = cachedObservable.firstOrError()

    /**
     * Subscribes before triggering, so it yields the next loaded list, not the cached one.
     */
    val newSingle
        get() =
            api
                .doOnSubscribe { reload() }
                .firstOrError()

    init {
        // The local result only fills the cache while it is still empty
        Observable.merge(
            loadRealm
                .subscribeOn(Schedulers.io())
                .filter { !cache.hasValue() }
                .toObservable(),
            api
        )
        .subscribe(cache)
    }

    protected abstract fun loadApi(): Single<List<T>>

    abstract protected fun save(items: List<T>): Completable
}
