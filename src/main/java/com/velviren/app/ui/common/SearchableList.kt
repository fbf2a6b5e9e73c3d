/*
 * Vertical view that pairs a search field with a RecyclerView, driven by two relays: adapter
 * supplies the SearchAdapter, and name supplies the noun used in the hint and empty messages. On
 * attach it binds the adapter to the recycler and follows the current adapter's state to scroll
 * and show the empty layout. It also pushes search queries into the adapter. All subscriptions are
 * dropped on detach.
 */
package com.velviren.app.ui.common

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.velviren.app.R
import com.velviren.app.ui.velviren.everminders.view.SearchAdapter
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.searchable_list.view.*

class SearchableList @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val compositeDisposable = CompositeDisposable()

    // BehaviorRelay replays its latest value, so an adapter set before attach is still bound when
    // the view attaches.
    val adapter = BehaviorRelay.create<SearchAdapter<*, *>>()
    val name = BehaviorRelay.create<String>()
    val searchFocusChanges: Observable<Boolean>

    init {
        orientation = LinearLayout.VERTICAL
        View.inflate(context, R.layout.searchable_list, this)
        searchableRecycler.layoutManager = LinearLayoutManager(context)
        // The search view only exists after the layout has been inflated
        searchFocusChanges = searchableSearch.focusChanges
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        compositeDisposable += name.subscribe { searchableSearch.hint.accept("Search $it") }
        compositeDisposable += adapter.subscribe(searchableRecycler::setAdapter)
        // switchMap follows only the newest adapter's state, and every state emission scrolls back
        // to the top.
        adapter
                .switchMap { it.state }
                .subscribe { searchableRecycler.scrollToPosition(0) }
                .addTo(compositeDisposable)

        // Nothing is shown until both a state and a name have been emitted. For example, name
        // "notes" with EMPTY gives "You don't have any notes yet."
        Observables
                .combineLatest(adapter.switchMap { it.state }, name)
                .subscribe { (state, name) ->
                    searchableEmptyLayout.visibility = when (state) {
                        SearchAdapter.State.EMPTY -> {
                            searchableEmpty.text = "You don't have any $name yet."
                            View.VISIBLE
                        }
                        SearchAdapter.State.NO_RESULTS -> {
                            searchableEmpty.text = "No $name match your search."
                            View.VISIBLE
                        }
                        SearchAdapter.State.NOT_EMPTY -> View.GONE
                    }
                }
                .addTo(compositeDisposable)

        // A newly set adapter is given the latest query, so the filter carries over when the
        // adapter is swapped.
        Observables
                .combineLatest(adapter, searchableSearch.query)
                .subscribe { (adapter, query) -> adapter.query = query }
                .addTo(compositeDisposable)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        compositeDisposable.clear()
    }
}
