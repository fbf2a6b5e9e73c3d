/*
 * Screen that shows the contact-choosing layout and sets its toolbar title from a string resource;
 * other screens open it through the companion start method.
 */
package com.velviren.app.ui.contacts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.velviren.app.R
import com.velviren.app.base.BaseActivity
import com.velviren.app.ui.common.Toolbar

class ContactsActivity : BaseActivity() {

    companion object {
        /**
         * Starts a plain explicit intent with no flags or extras and expects no result, so each
         * call pushes a new instance onto the calling activity's task.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ContactsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)

        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.choose_contacts)
    }
}
