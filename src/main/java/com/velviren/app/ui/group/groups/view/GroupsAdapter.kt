/*
 * Binds group records to list rows that show each group's name, and republishes row clicks as the
 * clicked group on titleClickObs. Rows read from the filtered list inherited from SearchAdapter. A
 * row gets its click subscription when it attaches to the window and loses it when it detaches, so
 * clicks are only tracked while the row is on screen.
 */
package com.velviren.app.ui.group.groups.view

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.velviren.app.R
import com.velviren.app.network.reqres.group.GetGroups
import com.velviren.app.ui.velviren.everminders.view.SearchAdapter
import com.velviren.app.util.loggedClicks

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class GroupsAdapter : SearchAdapter<GetGroups.Response.Group, GroupsAdapter.GroupsViewHolder>() {
    /**
     * Emits the group of the clicked row; GroupsView hands it out through onGroupTitleClickObs.
     */
    val titleClickObs = PublishSubject.create<GetGroups.Response.Group>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupsViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_velviren_info_groups, parent, false)
        return GroupsViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupsViewHolder, position: Int) {
        // The position indexes the filtered list, not the full item list.
        filtered[position].also(holder::setData)
    }

    override fun onViewAttachedToWindow(holder: GroupsViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The position is read when the click happens, not when the row attaches, so a row that
        // moved still reports its current group. Clicks at NO_POSITION (-1) are dropped so
        // filtered is never indexed with -1.
        holder.itemView.loggedClicks()
                .filter { holder.adapterPosition != RecyclerView.NO_POSITION }
                .subscribe { titleClickObs.onNext(filtered[holder.adapterPosition]) }
                .addTo(holder.compositeDisposable)
    }

    override fun onViewDetachedFromWindow(holder: GroupsViewHolder) {
        // clear rather than dispose, so the same container can take the next attach's
        // subscription.
        holder.compositeDisposable.clear()
        super.onViewDetachedFromWindow(holder)
    }

    class GroupsViewHolder(private val rowView: View) : RecyclerView.ViewHolder(rowView) {
        val compositeDisposable = CompositeDisposable()

        fun setData(data: GetGroups.Response.Group) {
            rowView.findViewById<TextView>(R.id.velvirenInfoGroupsItemName).text = data.groupname
        }
    }
}
