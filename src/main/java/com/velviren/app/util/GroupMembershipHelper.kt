/*
 * Drives the admin and remove-member controls for one group member in a dialog or screen. The
 * constructor runs everything: it sets which controls are shown, then subscribes to clicks on the
 * admin and delete views for the life of the passed CompositeDisposable. Each successful change
 * updates the shared VelviRenDialogExtras (isAdmin, adminCount) and refreshes the controls. The
 * owner learns the outcome through Callback and must dispose the CompositeDisposable to stop
 * listening.
 */
package com.velviren.app.util

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.velviren.app.R
import com.velviren.app.UserManager
import com.velviren.app.data.VelviRenRepositoryGroupImpl
import com.velviren.app.ui.group.removeadmin.RemoveAdminActivity
import com.velviren.app.ui.sources.GroupSource
import com.velviren.app.ui.sources.SourceUtils
import io.reactivex.Maybe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * A helper class for doing membership operations on Members in a Group
 * (such as Making Someone Admin, Removing From Group, etc)
 */
class GroupMembershipHelper(
    private val context: Context,
    private val extras: VelviRenDialogExtras,
    private val callback: Callback,
    compositeDisposable: CompositeDisposable
) {

    /**
     * Runs before any click subscription so the controls match the current member state as soon as
     * the helper is built.
     */
    init {
        updateAdmin()
        // DROP backpressure with a flatMapMaybe concurrency of 1 means taps arriving while a
        // request or confirmation is pending are discarded rather than queued.
        callback.adminLayout
            .flowableLoggedClicks()
            .flatMapMaybe({
                // Three cases: another admin is demoted after confirmation, the current user's own
                // admin role is handed to RemoveAdminActivity, and a non-admin is promoted without
                // confirmation.
                if (extras.member.isAdmin) {
                    // Parsing assumes the stored user id is numeric text; a non-number throws
                    // NumberFormatException.
                    val currentUserId = Integer.parseInt(UserManager.user.userId)
                    if (extras.member.userid?.equals(currentUserId) != true) {
                        // A "no" or dismissed dialog completes the Maybe empty, so no request is
                        // sent and onNext is not called.
                        context.showConfirmationDialog("Are you sure you want to remove this Admin?")
                            .flatMapSingleElement {
                                VelviRenRepositoryGroupImpl.removeGroupAdmin(extras.groupId, extras.member.userid!!)
                            }
                            .doOnSuccess {
                                SourceUtils.reloadVelviRen(extras.member.everminderid!!)
                                extras.member.isAdmin = false
                                extras.adminCount--
                            }
                    } else {
                        // Maybe.never keeps the single concurrency slot busy with no emission, so
                        // later admin taps through this helper are dropped.
                        callback.finishAdminRemoved()
                        context.startActivity(RemoveAdminActivity.newIntent(context, extras.groupId, extras.member.userid!!))
                        Maybe.never()
                    }
                } else {
                    // Promotion increments adminCount, which can enable the current user's own
                    // "Remove Admin" option in updateAdmin.
                    VelviRenRepositoryGroupImpl
                        .addGroupAdmin(extras.groupId, extras.member.userid!!)
                        .doOnSuccess {
                            SourceUtils.reloadVelviRen(extras.member.everminderid!!)
                            extras.member.isAdmin = true
                            extras.adminCount++
                        }.toMaybe()
                }
            }, false, 1)
            .subscribeBy(onError = { throwable ->
                log(throwable)
                if (throwable.message?.contains("Unable to resolve host \"api.example\": No address associated with hostname") == true) {
                    // Only a host-resolution failure message gets the no-internet toast; any other
                    // error closes through finishNoChange. In both cases the subscription ends, so
                    // further admin taps are ignored.
                    noInternetNotify()
                } else {
                    finishNoChange()
                }
            }, onNext = {
                GroupSource.reload()
                updateAdmin()
            }).addTo(compositeDisposable)

        // Same one-at-a-time click handling as the admin button; the delete request runs only
        // after "yes" in the confirmation dialog.
        callback.delete
            .flowableLoggedClicks()
            .flatMapMaybe({ context.showConfirmationDialog("Are you sure you want to remove this VelviRen?") }, false, 1)
            .flatMapSingle({ VelviRenRepositoryGroupImpl.deleteFromGroup(extras.groupId, extras.member.everminderid!!) }, false, 1)
            .subscribeBy(onError = { throwable ->
                log(throwable)
                if (throwable.message?.contains("Unable to resolve host \"api.example\": No address associated with hostname") == true) {
                    noInternetNotify()
                } else {
                    finishNoChange()
                }
            }, onNext = {
                SourceUtils.reloadVelviRen(extras.member.everminderid!!)
                finishUserDeleted()
            })
            .addTo(compositeDisposable)
    }

    private fun showAddAdmin() {
        callback.adminLayout.visibility = View.VISIBLE
        callback.adminText.text = "Make Admin"
    }

    private fun showRemoveAdmin() {
        callback.adminLayout.visibility = View.VISIBLE
        callback.adminText.text = "Remove Admin"
    }

    private fun showRemoveGroup() {
        callback.delete.visibility = View.VISIBLE
    }

    /**
     * Only ever makes views visible, never hides them, so controls hidden by default stay hidden
     * unless a case below shows them.
     */
    private fun updateAdmin() {
        callback.adminChanged()

        // canQuit is true when the member shown is the current user; a null userid counts as
        // someone else.
        val canQuit = extras.member.userid?.equals(Integer.parseInt(UserManager.user.userId)) == true
        // The current user viewing themselves with adminCount 1 gets no controls; with adminCount
        // 2 they get "Remove Admin". Any other member gets delete, plus an admin toggle when
        // userid is neither null nor 0.
        if (canQuit == false || extras.adminCount > 1) {
            when (canQuit) {
                false -> {
                    showRemoveGroup()
                    if (extras.member.userid != null) {
                        if (extras.member.userid != 0) {
                            if (extras.member.isAdmin)
                                showRemoveAdmin()
                            else
                                showAddAdmin()
                        }
                    }
                }
                true -> showRemoveAdmin()
            }
        }
    }

    private fun noInternetNotify() {
        Toast.makeText(context, R.string.no_internet_no_changes_msg, Toast.LENGTH_SHORT).show()
    }

    private fun finishNoChange() {
        callback.finishNoChange()
    }

    private fun finishUserDeleted() {
        callback.finishUserDeleted()
    }

    /**
     * callbacks to activity
     */
    interface Callback {

        /**
         * Vertical linear layout wrapper for Admin task.<br>
         * Should be hidden by default.
         */
        val adminLayout: View
        /**
         * Text view for the Admin wrapper.
         */
        val adminText: TextView
        /**
         * Remove user view.
         */
        val delete: View

        /**
         * Just an update of the changes.
         */
        fun adminChanged() {}

        /**
         * Called after a failed admin or delete request that was not a host-resolution error.
         */
        fun finishNoChange()

        /**
         * Called just before RemoveAdminActivity is started for the current user's own admin role.
         */
        fun finishAdminRemoved()

        /**
         * Called after the member was removed and their data reload was requested.
         */
        fun finishUserDeleted()

    }

}
