/*
 * Builds the create-group screen from its layout and exposes its name field, multi-select button
 * and Done/Cancel buttons as observables for the presenter. It also provides the toasts and
 * progress bar the presenter drives. The presenter subscribes once to each stream and calls back
 * into the show methods.
 */
package com.velviren.app.ui.group.creategroup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.velviren.app.R
import com.velviren.app.network.VelviRenApi
import com.velviren.app.ui.chooseeverminders.api.ChooseVelviRenMultiSelectButton
import com.velviren.app.util.status
import com.velviren.app.util.loggedClicks
import com.velviren.app.util.namify
import com.jakewharton.rxbinding2.widget.textChanges
import io.reactivex.Observable

class CreateGroupView(context: Context) : LinearLayout(context), CreateGroupContract.View {

    init {
        LayoutInflater.from(context)
                .inflate(R.layout.create_group_view_layout, this, true)
        findViewById<EditText>(R.id.edtGroupName).apply { namify(allowNumbers = true) }

        findViewById<ChooseVelviRenMultiSelectButton>(R.id.multiSelectButton).createGroup = true

        findViewById<com.velviren.app.ui.common.Toolbar>(R.id.toolbar).title = "Create New Group"
    }

    /**
     * textChanges emits the current text on subscription and then each edit, so the presenter's
     * name starts in sync with the field.
     */
    override fun typeGroupNameObs() = findViewById<EditText>(R.id.edtGroupName).textChanges()

    override fun selectedVelviRenIdObs(): Observable<List<String>> {
        return findViewById<ChooseVelviRenMultiSelectButton>(R.id.multiSelectButton).multiSelectOnlyIds()
    }

    override fun doneClickObs(): Observable<Unit> {
        return findViewById<TextView>(R.id.btnDone).loggedClicks()
    }

    override fun cancelClickObs(): Observable<Unit> {
        return findViewById<TextView>(R.id.btnCancel).loggedClicks()
    }

    override fun showMsgGroupNameNotValid(error: String) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
    }

    /**
     * The Boolean tells the presenter whether the error was handled here; on false the presenter
     * closes the screen.
     */
    override fun showMsgErrorCreateGroup(throwable: Throwable): Boolean {
        return when (throwable) {
            is VelviRenApi.GroupNameExistsException -> {
                Toast.makeText(context, R.string.groupNameTaken , Toast.LENGTH_LONG).show()
                true
            }
            else -> {
                val status = throwable.status
                // Matching this host-resolution failure text shows the offline message instead of
                // the raw error and keeps the screen open.
                if (status != null && status.contains("Unable to resolve host \"api.example\": No address associated with hostname")) {
                    Toast.makeText(context, R.string.no_internet_no_changes_msg, Toast.LENGTH_SHORT).show()
                    true
                } else {
                    // If status is null, the toast shows the text "null".
                    Toast.makeText(context, "Error Create Group: ${throwable.status}", Toast.LENGTH_SHORT).show()
                    false
                }
            }
        }
    }

    override fun showMsgGroupCreated() {
        Toast.makeText(context, "Group Created", Toast.LENGTH_SHORT).show()
    }

    override fun showProgress(show: Boolean) {
        // GONE also frees the bar's layout space when hidden.
        findViewById<ProgressBar>(R.id.progressBar).visibility = if (show) View.VISIBLE else View.GONE
    }

}
