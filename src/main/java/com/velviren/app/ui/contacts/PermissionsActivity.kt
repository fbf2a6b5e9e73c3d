/*
 * Intro screen about the contacts permission. It makes the links in its text tappable, and its
 * next button opens the contacts screen and then closes itself, so pressing back from contacts
 * skips this screen.
 */
package com.velviren.app.ui.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.velviren.app.R
import com.velviren.app.base.BaseActivity
import com.velviren.app.ui.common.Toolbar
import com.velviren.app.util.loggedClicks
import io.reactivex.rxkotlin.addTo

class PermissionsActivity : BaseActivity() {

    companion object {
        /**
         * Returns the intent without starting it, so the caller decides how and when to launch.
         */
        fun newIntent(context: Context) = Intent(context, PermissionsActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permissions)
        findViewById<Toolbar>(R.id.toolbar).title = "Permission"
        // Without LinkMovementMethod, links in this text would render but not respond to taps.
        findViewById<TextView>(R.id.permissionsLink).movementMethod = LinkMovementMethod.getInstance()
        // The click subscription is added to createDisposable, and finish is called right after
        // start so only ContactsActivity remains.
        findViewById<TextView>(R.id.permissionsNext).loggedClicks().subscribe { ContactsActivity.start(this); finish() }.addTo(createDisposable)
    }
}
