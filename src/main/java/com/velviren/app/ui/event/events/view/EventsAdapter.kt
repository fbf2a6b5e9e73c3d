/*
 * Shows events in a RecyclerView with one EventsItemView per row. ListAdapter diffs each submitted
 * list against the current one through the item callback and then applies only the rows that were
 * inserted, removed or changed.
 */
package com.velviren.app.ui.event.events.view

import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.velviren.app.network.reqres.event.GetEvents

class EventsAdapter : ListAdapter<GetEvents.Event, EventsAdapter.EventsViewHolder>(object : DiffUtil.ItemCallback<GetEvents.Event>() {
    /**
     * Rows are matched by eventid, so an edited event keeps its row and is rebound rather than
     * removed and inserted again.
     */
    override fun areItemsTheSame(oldItem: GetEvents.Event, newItem: GetEvents.Event): Boolean = oldItem.eventid == newItem.eventid

    /**
     * Relies on Event's equals, so a changed event with the same eventid triggers a rebind.
     */
    override fun areContentsTheSame(oldItem: GetEvents.Event, newItem: GetEvents.Event): Boolean = oldItem == newItem
}) {
    class EventsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast holds because onCreateViewHolder always builds the row as an EventsItemView.
         */
        fun setData(event: GetEvents.Event) = (itemView as EventsItemView).setEvent(event)
    }

    // Replaced at once by submitList; binding reads the adapter's own list, which changes only
    // when the diff is applied.
    private var items = emptyList<GetEvents.Event>()

    override fun submitList(list: List<GetEvents.Event>?) {
        items = list!!
        super.submitList(list)
    }

    // getItem reads the list the diff has already applied, so positions match what the
    // RecyclerView shows.
    override fun onBindViewHolder(holder: EventsViewHolder, position: Int) = holder.setData(getItem(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventsViewHolder = EventsViewHolder(EventsItemView(parent.context))
}
