/*
 * Base presenter that ties Rx streams to its own lifetime and to loading indicators. Chains call
 * lifecycle() so each subscription's Disposable joins compositeDisposable, which onDestroy
 * disposes. progress() and refresh() switch a view indicator on at subscribe and off afterwards.
 * subscribeDefault() subscribes, logs errors and sends DNS-lookup failures to noInternetError().
 */
package com.velviren.app.base

import android.support.annotation.CallSuper
import com.velviren.app.ui.common.Progress
import com.velviren.app.ui.common.Refreshable
import com.velviren.app.util.log
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BasePresenter : com.velviren.app.ui.common.BasePresenter {

    val compositeDisposable = CompositeDisposable()

    /**
     * Subclasses that override this must call super, or their tracked subscriptions stay alive
     * after destruction.
     */
    @CallSuper
    override fun onDestroy() {
        compositeDisposable.dispose()
    }

    /**
     * Apply this before subscribing: the Disposable is captured on subscribe, because
     * subscribeDefault ignores the one it receives.
     */
    protected fun Completable.lifecycle() = doOnSubscribe { compositeDisposable.add(it) }

    protected fun <T> Observable<T>.lifecycle() = doOnSubscribe { compositeDisposable.add(it) }

    fun <T> Single<T>.lifecycle() = doOnSubscribe { compositeDisposable.add(it) }

    fun <T> Single<T>.progress(progress: Progress) = doOnSubscribe { progress.showProgress(true) }
            .doOnError { progress.showProgress(false) }
            .doOnSuccess { progress.showProgress(false) }

    /**
     * The indicator hides on the first item, not on completion, so later items arrive while it is
     * already hidden.
     */
    fun <T> Observable<T>.progress(progress: Progress) = doOnSubscribe { progress.showProgress(true) }
            .doOnNext { progress.showProgress(false) }
            .doOnTerminate { progress.showProgress(false) }

    protected fun <T> Observable<T>.refresh(refreshable: Refreshable) = doOnSubscribe { refreshable.setRefreshing(true) }
            .doOnNext { refreshable.setRefreshing(false) }
            .doOnTerminate { refreshable.setRefreshing(false) }

    protected fun <T> Single<T>.subscribeDefault() {
        subscribe(object : SingleObserver<T> {
            override fun onSuccess(t: T) {}

            override fun onSubscribe(d: Disposable) {}

            // Errors are only logged and swallowed here, and a null message never triggers
            // noInternetError.
            override fun onError(e: Throwable) {
                log(e)
                if (e.message?.contains("No address associated with hostname") == true) {
                    noInternetError()
                }
            }
        })
    }

    protected fun <T> Observable<T>.subscribeDefault() {
        subscribe(object : Observer<T> {
            override fun onComplete() {}

            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: T) {}

            override fun onError(e: Throwable) {
                log(e)
                if (e.message?.contains("No address associated with hostname") == true) {
                    noInternetError()
                }
            }
        })
    }

    /**
     * Hook for subclasses; it is empty by default, so DNS failures are only logged.
     */
    protected open fun noInternetError() {

    }
}
