/*
 * Hosts a GroupInfoFragment and drives it from the shared group stream. It finds the group whose
 * id came in the launch intent, pushes that group into the fragment, and shows or hides the
 * toolbar action icons depending on whether the current user is an admin of it. Clicks on those
 * icons are forwarded into the fragment's relays, so the fragment does the actual work. All
 * subscriptions end up in createDisposable, but the group subscription sits in its own inner
 * composite so that a group-gone signal can stop it before returning to the main screen.
 */
package com.velviren.app.ui.group.groupinfo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView

import com.velviren.app.R
import com.velviren.app.UserManager
import com.velviren.app.base.BaseActivity
import com.velviren.app.ui.ActivityCommunicationCode
import com.velviren.app.ui.common.Toolbar
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.ui.sources.GroupSource
import com.velviren.app.util.loggedClicks

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign

class GroupInfoActivity : BaseActivity() {

    companion object {
        private const val KEY_GROUP_ID = "groupId"

        /**
         * Launching through the fragment sends the REQUEST_GROUP_INFO result to that fragment's
         * onActivityResult instead of the host activity's.
         */
        fun start(fragment: Fragment, groupId: String) {
            val intent = Intent(fragment.activity, GroupInfoActivity::class.java)
            intent.putExtra(KEY_GROUP_ID, groupId)
            fragment.startActivityForResult(intent, ActivityCommunicationCode.REQUEST_GROUP_INFO)
        }

        fun start(activity: Activity, groupId: String) {
            val intent = Intent(activity, GroupInfoActivity::class.java)
            intent.putExtra(KEY_GROUP_ID, groupId)
            activity.startActivityForResult(intent, ActivityCommunicationCode.REQUEST_GROUP_INFO)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_info)

        // The !! throws if the activity was started without the extra, and both start helpers
        // always put it.
        val groupId = intent.getStringExtra(KEY_GROUP_ID)!!

        // After a configuration change the fragment manager already holds the restored fragment,
        // so it is reused rather than adding a second one into the same frame.
        val groupInfoFragment = (supportFragmentManager.findFragmentById(R.id.groupInfoFrame) as? GroupInfoFragment)
                ?: GroupInfoFragment.newInstance().also {
                    supportFragmentManager.beginTransaction().add(R.id.groupInfoFrame, it).commit()
                }

        findViewById<Toolbar>(R.id.toolbar).superTitle = "Groups"

        groupInfoFragment.groupNameRelay.subscribe {
            findViewById<Toolbar>(R.id.toolbar).title = it
        }.addTo(createDisposable)

        val groupGoneDisposable = CompositeDisposable()
        createDisposable += groupGoneDisposable

        // Clearing groupGoneDisposable first ends the group-stream subscription, so a late
        // emission cannot call finish or touch the icons while MainActivity is being started.
        groupInfoFragment.groupGoneRelay.subscribe {
            groupGoneDisposable.clear()
            startActivity(MainActivity.newClearIntent())
        }.addTo(createDisposable)

        val loadGroupDisposable = CompositeDisposable()
        createDisposable += loadGroupDisposable

        // Each emission re-renders from scratch, and clearing loadGroupDisposable drops the click
        // subscriptions made for the previous emission, so one tap never reaches a relay twice.
        GroupSource.newObservable.observeOn(AndroidSchedulers.mainThread()).subscribe { groups ->
            loadGroupDisposable.clear()
            // singleOrNull also yields null when two groups share the id, which finishes the
            // activity the same way a deleted or missing group does.
            val group = groups.singleOrNull { it.groupid == groupId }
            if (group == null) {
                finish()
                return@subscribe
            }
            groupInfoFragment.groupRelay.accept(group)

            val isAdmin = UserManager.isCurrentUserGroupAdmin(group)
            if (isAdmin) {
                //edit group
                val groupInfoEdit = findViewById<ImageView>(R.id.groupInfoEdit)
                groupInfoEdit.visibility = View.VISIBLE
                loadGroupDisposable += groupInfoEdit.loggedClicks().subscribe(groupInfoFragment.editRelay)
                //add people
                val groupInfoAdd = findViewById<ImageView>(R.id.groupInfoAdd)
                groupInfoAdd.visibility = View.VISIBLE
                loadGroupDisposable += groupInfoAdd.loggedClicks().subscribe(groupInfoFragment.addRelay)

                //remove group
                val groupInfoDelete = findViewById<ImageView>(R.id.groupInfoDelete)
                groupInfoDelete.visibility = View.VISIBLE
                loadGroupDisposable += groupInfoDelete.loggedClicks().subscribe(groupInfoFragment.deleteRelay)
            } else {
                findViewById<ImageView>(R.id.groupInfoEdit).visibility = View.GONE
                findViewById<ImageView>(R.id.groupInfoAdd).visibility = View.GONE
                findViewById<ImageView>(R.id.groupInfoDelete).visibility = View.GONE
            }
            // An admin who is the only admin, for example one admin among five members, gets no
            // leave button, while with two admins either may leave; non-admins always see it.
            val leaveGroup = findViewById<ImageView>(R.id.groupInfoLeave)
            //leave group
            if (isAdmin && group.groupmembers.filter { it.isAdmin }.size <= 1) {
                //Don't show the leave button if no other admins
                leaveGroup.visibility = View.GONE
            } else {
                leaveGroup.visibility = View.VISIBLE
                loadGroupDisposable += leaveGroup.loggedClicks().subscribe(groupInfoFragment.leaveRelay)
            }

        }.addTo(groupGoneDisposable)
    }
}
