/*
 * The events screen's view for EventsContract. A RecyclerView backed by EventsAdapter sits inside
 * a SwipeRefreshLayout, with an empty-state label beside it. Pull gestures reach the presenter as
 * an Observable of Unit. showEvents stops the spinner and passes the list to the adapter to diff.
 */
package com.velviren.app.ui.event.events.view

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velviren.app.R
import com.velviren.app.network.reqres.event.GetEvents
import com.velviren.app.ui.event.events.EventsContract
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.support.v4.widget.RxSwipeRefreshLayout
import io.reactivex.Observable

class EventsView(context: Context) : LinearLayout(context), EventsContract.View {
    private val eventsAdapter = EventsAdapter()

    init {
        LayoutInflater.from(context).inflate(R.layout.events_layout, this, true)

        findViewById<RecyclerView>(R.id.rv).adapter = eventsAdapter
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
    }

    fun showEvents(events: List<GetEvents.Event>) {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        // A fresh copy is passed because ListAdapter ignores a list that is the same instance it
        // already holds. The copy also keeps later edits to the caller's list out of the diff.
        eventsAdapter.submitList(events.toMutableList())
    }

    override fun setRefreshing(refreshing: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = refreshing
    }

    /**
     * Each pull gesture is mapped to Unit, so the presenter never sees the binding's emitted
     * object.
     */
    override fun onRefresh(): Observable<Unit> = RxSwipeRefreshLayout.refreshes(findViewById<SwipeRefreshLayout>(R.id.refreshLayout)).map(AnyToUnit)

    fun showEmptyState(visible: Boolean) {
        // GONE instead of INVISIBLE, so the hidden label takes up no layout space.
        findViewById<TextView>(R.id.tvEmptyState).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
