/*
 * A base RecyclerView adapter that searches its items. Setting items or query recomputes the
 * filtered list, publishes an EMPTY, NO_RESULTS or NOT_EMPTY state, and sends a DiffUtil diff to
 * the adapter. Subclasses bind rows from filtered.
 */
package com.velviren.app.ui.velviren.everminders.view

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView

import com.velviren.app.ui.common.Searchable
import com.jakewharton.rxrelay2.BehaviorRelay

import kotlin.properties.Delegates

abstract class SearchAdapter<T : Searchable, U: RecyclerView.ViewHolder> : RecyclerView.Adapter<U>() {

    enum class State {
        EMPTY,
        NO_RESULTS,
        NOT_EMPTY
    }

    /**
     * Each assignment reruns the filter and diff, even when the list is the same.
     */
    var items: List<T> by Delegates.observable(emptyList()) { _, _, _ ->
        update()
    }

    var query: String by Delegates.observable("") { _, _, _ ->
        update()
    }
    val state: BehaviorRelay<State> = BehaviorRelay.createDefault(State.EMPTY)

    var filtered: List<T> = emptyList()
        private set

    override fun getItemCount() = filtered.size

    private fun update() {
        // The previous list is captured before filtered is replaced, so the diff compares the old
        // rows with the new ones.
        val old = filtered

        val new = items
                .filter { it.searchTerm.toLowerCase().contains(query) }
                .sortedBy { it.searchTerm }

        filtered = new

        // EMPTY depends on items and NO_RESULTS on the filter. With three items and no match, the
        // state is NO_RESULTS.
        state.accept(when {
            items.isEmpty() -> State.EMPTY
            filtered.isEmpty() -> State.NO_RESULTS
            else -> State.NOT_EMPTY
        })

        // Rows match when their searchId is equal. They count as changed when equals fails, so the
        // matching row gets a change notification rather than a remove and insert.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return old[oldItemPosition].searchId == new[newItemPosition].searchId
            }

            override fun getOldListSize() = old.size

            override fun getNewListSize() = new.size

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return old[oldItemPosition] == new[newItemPosition]
            }
        }).dispatchUpdatesTo(this)
    }
}
