/*
 * Confirmation screen for removing one user's admin role in a group. It reads the group id and
 * user id from the launch intent and hands them to a RemoveAdminPresenter. The presenter listens
 * to the remove and cancel button streams this screen exposes, then calls back showProgress,
 * finishRemoved or finishNotRemoved. Callers should build the intent with newIntent, because the
 * extra keys are private.
 */
package com.velviren.app.ui.group.removeadmin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.velviren.app.R
import com.velviren.app.base.BaseActivity
import com.velviren.app.ui.common.Toolbar
import com.velviren.app.util.loggedClicks
import io.reactivex.Observable

class RemoveAdminActivity : BaseActivity(), RemoveAdminMvpContract.View {
    private lateinit var presenter: RemoveAdminMvpContract.Presenter
    private var userId = 0
    private lateinit var groupId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.remove_admin_layout)
        // Throws if the intent lacks a group id; newIntent always sets one.
        groupId =
            intent.getStringExtra(KEY_GROUP_ID)!!
        // A missing user id falls back to 0.
        userId = intent.getIntExtra(KEY_USER_ID, 0)
        // This must come after setContentView, because the presenter's init immediately looks up
        // the buttons through remove() and cancel().
        presenter = RemoveAdminPresenter(
            groupId,
            userId,
            this
        )
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.remove_admin)
    }

    override fun remove(): Observable<Unit> {
        return findViewById<View>(R.id.btn_remove).loggedClicks()
    }

    override fun cancel(): Observable<Unit> {
        return findViewById<View>(R.id.btnCancel).loggedClicks()
    }

    override fun finishNotRemoved(noInternet: Boolean) {
        // With no connection this only shows a toast and leaves the screen open. Any other
        // failure, or a cancel, closes the screen without setting a result.
        if (noInternet) {
            Toast.makeText(this, R.string.no_internet_no_changes_msg,
                Toast.LENGTH_SHORT).show()
        } else {
            finish()
        }
    }

    override fun finishRemoved() {
        // RESULT_OK lets the caller tell a completed removal apart from a cancel or a failure.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showProgress(show: Boolean) {
        findViewById<View>(R.id.progressBar).visibility = if (show) View.VISIBLE else View.GONE
    }

    companion object {
        private const val KEY_USER_ID = "user_id"
        private const val KEY_GROUP_ID = "group_id"
        fun newIntent(context: Context, groupId: String, userId: Int): Intent {
            val intent = Intent(context, RemoveAdminActivity::class.java)
            intent.putExtra(KEY_GROUP_ID, groupId)
            intent.putExtra(KEY_USER_ID, userId)
            return intent
        }
    }
}
