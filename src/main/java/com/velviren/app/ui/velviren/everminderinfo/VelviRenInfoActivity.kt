/*
 * Shows one person's info screen, started for a result under one request code with an id and
 * optional group-membership extras in the intent. onCreate reads those extras, builds the view
 * with a filtered copy of them, and wires up the presenter and the toolbar's back button. When
 * extras are present, it hands the admin and delete controls to a GroupMembershipHelper whose
 * callbacks finish the screen. Subscriptions go into createDisposable, and the presenter is torn
 * down in onDestroy.
 */
package com.velviren.app.ui.velviren.everminderinfo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.widget.TextView

import com.velviren.app.R
import com.velviren.app.UserManager
import com.velviren.app.base.CameraActivity
import com.velviren.app.ui.ActivityCommunicationCode
import com.velviren.app.ui.common.Toolbar
import com.velviren.app.ui.velviren.editeverminder.EditVelviRenActivity
import com.velviren.app.ui.velviren.everminderinfo.view.VelviRenInfoView
import com.velviren.app.util.VelviRenDialogExtras
import com.velviren.app.util.GroupMembershipHelper

import io.reactivex.rxkotlin.addTo

class VelviRenInfoActivity : CameraActivity() {
    private lateinit var presenter: VelviRenInfoPresenter
    private lateinit var velvirenId: String
    /**
     * Null when the screen was started without extras, which includes every launch through the
     * Activity overload.
     */
    private var velvirenDialogExtras: VelviRenDialogExtras? = null
    private lateinit var velviRenInfoView: VelviRenInfoView


    companion object {
        private const val KEY_VELVIREN_ID = "key_velviren_id"
        private const val KEY_VELVIREN_DIALOG_EXTRAS = "velvirenDialogExtras"

        fun start(fragment: Fragment, velvirenId: String, velvirenDialogExtras: VelviRenDialogExtras? = null) {
            val context = fragment.requireContext()
            // Both overloads use REQUEST_USER_INFO, so callers cannot tell the two launch paths
            // apart by request code.
            fragment.startActivityForResult(getIntent(context, velvirenId, velvirenDialogExtras), ActivityCommunicationCode.REQUEST_USER_INFO)
        }

        fun start(activity: Activity, velvirenId: String) {
            activity.startActivityForResult(getIntent(activity, velvirenId), ActivityCommunicationCode.REQUEST_USER_INFO)
        }

        /**
         * The extras key is written even when the value is null, so a later read of it gives null.
         */
        private fun getIntent(context: Context, velvirenId: String, velvirenDialogExtras: VelviRenDialogExtras? = null): Intent {
            val intent = Intent(context, VelviRenInfoActivity::class.java)
            intent.putExtra(KEY_VELVIREN_ID, velvirenId)
            intent.putExtra(KEY_VELVIREN_DIALOG_EXTRAS, velvirenDialogExtras)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the intent lacks the id; every start overload puts one in.
        velvirenId = intent.getStringExtra(KEY_VELVIREN_ID)!!
        velvirenDialogExtras = intent.getParcelableExtra(KEY_VELVIREN_DIALOG_EXTRAS)

        // The view gets no extras when the current user is the only admin
        val dialogExtras = velvirenDialogExtras?.takeIf {
            // For example, if the member's userid equals the current user's id and adminCount is
            // 1, the result is null; with adminCount 2 the extras are kept.
            it.member.userid != UserManager.user.userId.toInt() || it.adminCount != 1
        }
        velviRenInfoView = VelviRenInfoView(this, dialogExtras)
        presenter = VelviRenInfoPresenter(velvirenId, velviRenInfoView, this)

        setContentView(velviRenInfoView)
        // A back press closes the screen; the subscription is disposed through createDisposable.
        velviRenInfoView.findViewById<Toolbar>(R.id.toolbar).backClickObs.subscribe { finish() }.addTo(createDisposable)

        // Uses the unfiltered extras, so the helper still runs for a sole admin even though the
        // view got none.
        velvirenDialogExtras?.let { extras ->
            GroupMembershipHelper(this, extras, object : GroupMembershipHelper.Callback {
                // These lookups run after setContentView, so the ids resolve inside the view set
                // above.
                override val adminText: TextView = findViewById(R.id.velvirenInfoAdminText)
                override val adminLayout: CardView = findViewById(R.id.velvirenInfoAdminLayout)
                override val delete: CardView = findViewById(R.id.velvirenInfoDelete)
                override fun finishNoChange() = finish()
                override fun finishUserDeleted() {
                    // RESULT_GROUP_USER_DELETED tells the caller that the user was deleted. Every
                    // other finish leaves the default result.
                    setResult(ActivityCommunicationCode.RESULT_GROUP_USER_DELETED)
                    finish()
                }
                override fun finishAdminRemoved() = finish()
            }, createDisposable)
        }
    }

    fun startEditVelviRen() {
        EditVelviRenActivity.start(this, velvirenId)
    }

    override fun onDestroy() {
        // The presenter is released before the base class tears down the activity.
        presenter.onDestroy()
        super.onDestroy()
    }
}
