/*
 * Shows the group list by building a GroupsView, wrapping it in a GroupsPresenter, and forwarding
 * lifecycle callbacks to that presenter. The presenter only exists after onViewCreated, so the
 * callbacks that can come earlier check for it first. The list reloads whenever a launched
 * activity returns a result and whenever this fragment is resumed as a page.
 */
package com.velviren.app.ui.group.groups

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.velviren.app.R
import com.velviren.app.ui.group.creategroup.CreateGroupActivity
import com.velviren.app.ui.group.groups.view.GroupsView
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.ui.main.view.FragmentLifecycle
import com.velviren.app.util.loggedClicks

import io.reactivex.rxkotlin.addTo

class GroupsFragment : FragmentLifecycle() {
    lateinit var groupsPresenter: GroupsPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): GroupsView {
        return GroupsView(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view as GroupsView
        groupsPresenter = GroupsPresenter(view, this)
        (requireActivity() as MainActivity).findViewById<ImageView>(R.id.mainAddGroup).loggedClicks().subscribe {
            startActivity(CreateGroupActivity.newIntent())
        }.addTo(viewCreatedDisposable)
        // Focus changes of the list's search box are passed on into searchFocusChanges.
        view.searchFocusChanges.subscribe(searchFocusChanges).addTo(viewCreatedDisposable)
    }

    override fun onResume() {
        super.onResume()
        groupsPresenter.onResume()
    }

    override fun onPause() {
        groupsPresenter.onPause()
        super.onPause()
    }

    /**
     * Runs for every request code and result code, including the GroupInfoActivity launches made
     * through the presenter, and always reloads the groups.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //Refresh the data
        groupsPresenter.loadGroups()
    }

    override fun onDestroyView() {
        groupsPresenter.onDestroy()
        super.onDestroyView()
    }

    override fun onFragmentResume() {
        // onFragmentResume can arrive before onViewCreated has built the presenter, and reading an
        // uninitialized lateinit property would throw.
        if (this::groupsPresenter.isInitialized) {
            groupsPresenter.loadGroups()
        }
    }
}
