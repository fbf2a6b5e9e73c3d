/*
 * Feeds the list view from the shared source: each item on the source's newObservable stream is
 * handed, on the main thread, to the view's showEverMinders.
 */
package com.velviren.app.ui.velviren.everminders

import com.velviren.app.base.BasePresenter
import com.velviren.app.ui.sources.VelviRenSource

import io.reactivex.android.schedulers.AndroidSchedulers

class EverMindersPresenter(private val view: EverMindersMvpContract.View) : BasePresenter() {

    /**
     * Subscribes during construction, so no separate start call is needed.
     */
    init {
        VelviRenSource.newObservable
                .observeOn(AndroidSchedulers.mainThread())
                .lifecycle()
                .refresh(view)
                .doOnNext {
                    view.showEverMinders(it)
                }
                .subscribeDefault()
    }

}
