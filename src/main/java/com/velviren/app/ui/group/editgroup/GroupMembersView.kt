/*
 * Shows group members as a list and passes their clicks to whoever subscribes to
 * memberClickSubject. The vertical layout and the animator are set in every constructor. The
 * adapter is built on the first setMembers call and is given this view's subject. The adapter
 * emits each click with the row's position and member.
 */
package com.velviren.app.ui.group.editgroup

import android.content.Context
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import com.velviren.app.network.reqres.group.GetGroups.Response
import io.reactivex.subjects.PublishSubject

class GroupMembersView : RecyclerView {

    /**
     * This exists before any adapter does, so observers can subscribe before the first setMembers
     * call and still get every click.
     */
    val memberClickSubject : PublishSubject<Pair<Int,Response.Member>> = PublishSubject.create()
    lateinit var groupAdapter: GroupAdapter

    constructor(context: Context) : super(context) {
        layoutManager = LinearLayoutManager(context)
        itemAnimator = DefaultItemAnimator()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutManager = LinearLayoutManager(context)
        itemAnimator = DefaultItemAnimator()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        layoutManager = LinearLayoutManager(context)
        itemAnimator = DefaultItemAnimator()
    }

    fun setMembers(members : List<Response.Member>) {
        // The adapter is built only once; later calls reuse it, so new lists are diffed against
        // the current rows instead of replacing the whole adapter.
        if (!::groupAdapter.isInitialized) {
            groupAdapter = GroupAdapter(memberClickSubject)
            adapter = groupAdapter
        }
        // A new copy is submitted on each call, so the adapter never holds the caller's list and
        // always gets a fresh instance to diff.
        groupAdapter.submitList(mutableListOf<Response.Member>().apply{addAll(members)})
    }
}
