/*
 * Shows the user's groups either as a searchable list or, when there is exactly one group, as an
 * embedded GroupInfoFragment whose action buttons depend on admin rights. showGroups is the entry
 * point: it resets the previous call's subscriptions, stops the refresh spinner, switches layouts
 * and adds or removes the child fragment. Pull-to-refresh and row clicks are exposed as
 * observables for the MVP contract. Every subscription made by showGroups goes into one
 * CompositeDisposable, which is disposed when the view leaves the window.
 */
package com.velviren.app.ui.group.groups.view

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.velviren.app.R
import com.velviren.app.UserManager
import com.velviren.app.network.reqres.group.GetGroups
import com.velviren.app.ui.common.SearchableList
import com.velviren.app.ui.group.groupinfo.GroupInfoFragment
import com.velviren.app.ui.group.groups.GroupsFragment
import com.velviren.app.ui.group.groups.GroupsMvpContract
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.util.loggedClicks
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.support.v4.widget.RxSwipeRefreshLayout

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject

class GroupsView(context: Context) : LinearLayout(context), GroupsMvpContract.View {
    private val groupsAdapter = GroupsAdapter()
    /**
     * Holds only the subscriptions made by the latest showGroups call, so repeated calls don't
     * stack click handlers or title updates.
     */
    private val showGroupsDisposable = CompositeDisposable()
    /**
     * Lazy because this initializer runs before the init block inflates the layout, so an eager
     * findViewById would not find the list.
     */
    val searchFocusChanges by lazy { findViewById<SearchableList>(R.id.groupsList).searchFocusChanges }

    init {
        LayoutInflater.from(context).inflate(R.layout.groups_layout, this, true)

        findViewById<SearchableList>(R.id.groupsList).apply {
            name.accept("Groups")
            adapter.accept(groupsAdapter)
        }
    }

    fun showGroups(groupsFragment: GroupsFragment, groups: List<GetGroups.Response.Group>) {
        showGroupsDisposable.clear()

        // Any arrival of data ends a pull-to-refresh, whichever branch follows.
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false

        // Null on the first single-group call, or after list mode removed the fragment.
        var groupInfoFragment = groupsFragment.childFragmentManager.findFragmentById(R.id
                .groupFragmentContainer) as? GroupInfoFragment

        // A single group is shown directly in the info fragment instead of the list
        if (groups.size == 1) {
            val group = groups.single()

            // The activity's add-group icon also switches per mode; context must be a MainActivity
            // or the cast throws.
            findViewById<LinearLayout>(R.id.groupFragmentLayout).visibility = View.VISIBLE
            findViewById<SearchableList>(R.id.groupsList).visibility = View.GONE

            (context as MainActivity).findViewById<ImageView>(R.id.mainAddGroup)
                    .setImageResource(R.drawable.group_add_blue)

            // commitNow runs synchronously, so the fragment exists before its relays are used
            // below, and the next call's findFragmentById finds it instead of adding a second one.
            if (groupInfoFragment == null) {
                groupInfoFragment = GroupInfoFragment.newInstance()
                groupsFragment.childFragmentManager.beginTransaction()
                        .add(R.id.groupFragmentContainer, groupInfoFragment)
                        .commitNow()
            }

            // Subscribed before groupRelay.accept, so a name emitted in response to that group
            // reaches the title.
            groupInfoFragment.groupNameRelay
                    .subscribe { findViewById<TextView>(R.id.groupsTitle).text = it }
                    .addTo(showGroupsDisposable)
            groupInfoFragment.groupRelay.accept(group)

            // Admins get edit, add and delete, while everyone else gets only leave; each visible
            // button forwards its clicks to the matching fragment relay.
            if (UserManager.isCurrentUserGroupAdmin(group)) {
                findViewById<ImageView>(R.id.groupsEdit).apply {
                    visibility = View.VISIBLE
                    showGroupsDisposable += loggedClicks().subscribe(groupInfoFragment.editRelay)
                }

                findViewById<ImageView>(R.id.groupsAdd).apply {
                    visibility = View.VISIBLE
                    showGroupsDisposable += loggedClicks().subscribe(groupInfoFragment.addRelay)
                }

                findViewById<ImageView>(R.id.groupsDelete).apply {
                    visibility = View.VISIBLE
                    showGroupsDisposable += loggedClicks().subscribe(groupInfoFragment.deleteRelay)
                }

                findViewById<ImageView>(R.id.groupsLeave).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.groupsEdit).visibility = View.GONE
                findViewById<ImageView>(R.id.groupsAdd).visibility = View.GONE
                findViewById<ImageView>(R.id.groupsDelete).visibility = View.GONE

                findViewById<ImageView>(R.id.groupsLeave).apply {
                    visibility = View.VISIBLE
                    showGroupsDisposable += loggedClicks().subscribe(groupInfoFragment.leaveRelay)
                }
            }
        } else {
            // Two or more groups, or none, use list mode; an empty list still takes this branch.
            groupsAdapter.items = groups
            findViewById<LinearLayout>(R.id.groupFragmentLayout).visibility = View.GONE
            findViewById<SearchableList>(R.id.groupsList).visibility = View.VISIBLE

            (context as MainActivity).findViewById<ImageView>(R.id.mainAddGroup)
                    .setImageResource(R.drawable.group_add_resized)

            // Plain commit is asynchronous, so the removal finishes after this method returns.
            if (groupInfoFragment != null) {
                groupsFragment.childFragmentManager.beginTransaction()
                        .remove(groupInfoFragment)
                        .commit()
            }
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = refreshing
    }

    override fun onRefresh(): Observable<Unit> {
        // AnyToUnit maps the binding's emissions to Unit for the contract's Observable<Unit>.
        return RxSwipeRefreshLayout.refreshes(findViewById<SwipeRefreshLayout>(R.id.refreshLayout)).map(AnyToUnit)
    }

    /**
     * Returns the adapter's subject itself; it only emits for rows currently attached to the
     * window.
     */
    fun onGroupTitleClickObs(): PublishSubject<GetGroups.Response.Group> {
        return groupsAdapter.titleClickObs
    }

    override fun onDetachedFromWindow() {
        // dispose rather than clear: the container stays disposed, and anything added to it
        // afterwards is disposed at once.
        showGroupsDisposable.dispose()
        super.onDetachedFromWindow()
    }
}
