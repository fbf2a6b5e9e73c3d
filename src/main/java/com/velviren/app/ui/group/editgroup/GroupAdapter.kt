package com.velviren.app.ui.group.editgroup

import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.velviren.app.network.reqres.group.GetGroups.Response
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class GroupAdapter(private val memberClickSubject: PublishSubject<Pair<Int, Response.Member>>) :
    ListAdapter<Response.Member, GroupAdapter.GroupHolder>(object : DiffUtil.ItemCallback<Response.Member>() {
        override fun areItemsTheSame(oldItem: Response.Member, newItem: Response.Member): Boolean {
            // Rows are matched by everminderid, so an edited member stays the same row instead of
            // being removed and re-added.
            return oldItem.everminderid == newItem.everminderid
        }


        override fun areContentsTheSame(oldItem: Response.Member, newItem: Response.Member): Boolean {
            // Any change to a member's fields causes the row to be rebound.
            return oldItem == newItem
        }
    }) {

    private var _items: List<Response.Member> = emptyList()

    val items : List<Response.Member> get() { return _items }

    override fun submitList(list: MutableList<Response.Member>?) {
        // Keeps a reference to the last submitted list for items. Callers here always pass a fresh
        // copy.
        _items = list!!
        super.submitList(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupHolder {
        return GroupHolder(MemberView(parent.context))
    }

    override fun onBindViewHolder(holder: GroupHolder, position: Int) {
        holder.setData(getItem(position))
    }

    override fun onViewAttachedToWindow(holder: GroupHolder) {
        super.onViewAttachedToWindow(holder)
        // Subscribes on every attach. The matching clear on detach stops a detached view from
        // sending clicks.
        holder.onViewAttachedToWindow()
    }


    override fun onViewDetachedFromWindow(holder: GroupHolder) {
        holder.onViewDetachedFromWindow()
        super.onViewDetachedFromWindow(holder)
    }


    // Resubmits a copy of the current items so the list gets diffed, and rebinds every row: a
    // member changed in place compares equal to itself, so the diff alone rebinds nothing
    fun update() {
        submitList(mutableListOf<Response.Member>().apply { addAll(items) })
        notifyItemRangeChanged(0, itemCount)
    }


    inner class GroupHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val compositeDisposable = CompositeDisposable()

        fun setData(member: Response.Member) {
            (itemView as MemberView).setMember(member)
        }

        fun onViewAttachedToWindow() {
            (itemView as MemberView).clickObs.subscribe {
                // The position is read at click time, so it matches the list after any diffs. A row
                // with no position (being removed, or before the next layout) sends nothing.
                if (adapterPosition != RecyclerView.NO_POSITION)
                    memberClickSubject.onNext(Pair(adapterPosition,getItem(adapterPosition)))
            }.addTo(compositeDisposable)
        }

        fun onViewDetachedFromWindow() {
            // clear, not dispose, keeps the composite usable for the next attach.
            compositeDisposable.clear()
        }
    }
}
