/*
 * Binds GroupsView to GroupSource. While resumed it subscribes to the cached group stream and
 * redraws the list on each emission. Pull-to-refresh and the fragment only ask GroupSource to
 * reload, and the new data then arrives through that same stream. Title clicks open
 * GroupInfoActivity through the fragment, so the result comes back to it.
 */
package com.velviren.app.ui.group.groups

import android.widget.Toast

import com.velviren.app.R
import com.velviren.app.base.BasePresenter
import com.velviren.app.network.reqres.group.GetGroups
import com.velviren.app.ui.group.groupinfo.GroupInfoActivity
import com.velviren.app.ui.group.groups.view.GroupsView
import com.velviren.app.ui.sources.GroupSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class GroupsPresenter(private val groupsView: GroupsView, private val groupsFragment: GroupsFragment) : BasePresenter() {

    private val resumeDisposable = CompositeDisposable()

    init {
        groupsView.onRefresh().subscribe {
            loadGroups()
        }
        groupsView.onGroupTitleClickObs().subscribe {
            onGroupTitleClick(it)
        }
    }

    /**
     * Each call adds a subscription that onPause clears, so calls must stay paired, or every
     * emission would be drawn once per extra subscription.
     */
    fun onResume() {
        GroupSource.cachedObservable.observeOn(AndroidSchedulers.mainThread())
                .refresh(groupsView)
                .subscribe {
                    groupsView.showGroups(groupsFragment, it)
                }.addTo(resumeDisposable)
    }

    fun onPause() {
        resumeDisposable.clear()
    }

    fun loadGroups() {
        GroupSource.reload()
    }

    private fun onGroupTitleClick(group: GetGroups.Response.Group) {
        GroupInfoActivity.start(groupsFragment, group.groupid)
    }

    override fun noInternetError() {
        Toast.makeText(groupsFragment.context, R.string.no_internet_no_changes_msg, Toast.LENGTH_SHORT).show()
    }
}
