/*
 * The EverMinders screen view. It wires a SearchableList to an EverMindersAdapter and shows
 * pull-to-refresh state. Swiping calls VelviRenSource.reload(). The presenter is expected to push
 * results through showEverMinders, which stops the spinner and replaces the adapter's items. The
 * swipe subscription lives from attach to detach.
 */
package com.velviren.app.ui.velviren.everminders.view

import android.annotation.SuppressLint
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.LinearLayout

import com.velviren.app.R
import com.velviren.app.network.reqres.velviren.GetEverMinders
import com.velviren.app.ui.common.SearchableList
import com.velviren.app.ui.velviren.everminders.EverMindersFragment
import com.velviren.app.ui.velviren.everminders.EverMindersMvpContract
import com.velviren.app.ui.velviren.everminders.EverMindersPresenter
import com.velviren.app.ui.sources.VelviRenSource
import com.jakewharton.rxbinding2.support.v4.widget.refreshes

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

@SuppressLint("ViewConstructor")
class EverMindersView(evermindersFragment: EverMindersFragment) : LinearLayout(evermindersFragment.requireContext()),
    EverMindersMvpContract.View {

    /**
     * Initialisers and init blocks run in the order they are written. This inflate must come
     * before the later init block, whose findViewById needs the inflated SearchableList.
     */
    init {
        View.inflate(context, R.layout.everminders_view_layout, this)
    }

    private val compositeDisposable = CompositeDisposable()

    lateinit var presenter: EverMindersPresenter

    private val everMindersAdapter: EverMindersAdapter

    init {
        // A single adapter is handed to the list through its relays. showEverMinders later sets
        // items on this same instance.
        everMindersAdapter = EverMindersAdapter(evermindersFragment)
        findViewById<SearchableList>(R.id.evermindersList).also { evermindersList ->
            evermindersList.name.accept("EverMinders")
            evermindersList.adapter.accept(everMindersAdapter)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribed on every attach and cleared on detach. A refresh gesture only triggers a
        // reload; results come back through showEverMinders.
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
                .refreshes()
                .subscribe { VelviRenSource.reload() }
                .addTo(compositeDisposable)
    }

    override fun showEverMinders(everMinders: List<GetEverMinders.Response.VelviRen>) {
        // The spinner is stopped before the items are set. Setting items runs the adapter's
        // filter, state update and diff right away.
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        everMindersAdapter.items = everMinders
    }

    override fun setRefreshing(refreshing: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = refreshing
    }

    override fun onRefresh(): Observable<Unit> {
        // Never emits, so nothing gets refresh events from here; swipes go through VelviRenSource
        // instead.
        return Observable.never()
    }

    override fun onDetachedFromWindow() {
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }
}
