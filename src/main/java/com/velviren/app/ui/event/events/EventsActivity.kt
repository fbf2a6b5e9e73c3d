/*
 * Hosts the events list for one group. The group arrives as a serializable intent extra, is handed
 * to a list fragment, and supplies the toolbar's super title.
 */
package com.velviren.app.ui.event.events

import android.content.Intent
import android.os.Bundle
import com.velviren.app.App
import com.velviren.app.R
import com.velviren.app.base.BaseActivity
import com.velviren.app.network.reqres.group.GetGroups
import com.velviren.app.ui.common.Toolbar

class EventsActivity : BaseActivity() {

    companion object {
        private const val KEY_GROUP = "group"
        /**
         * Built from the application instance, so callers need no context of their own.
         */
        fun newIntent(group: GetGroups.Response.Group) = App.instance.run {
            Intent(this, EventsActivity::class.java).apply {
                putExtra(KEY_GROUP, group)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_events)

        val group: GetGroups.Response.Group = intent.getSerializableExtra(KEY_GROUP) as GetGroups.Response.Group

        // After recreation the fragment manager restores the fragment that was already in the
        // frame, so a new one is added only when none is there, which avoids stacking a duplicate.
        if (supportFragmentManager.findFragmentById(R.id.eventsFrame) !is EventsFragment) {
            val eventsFragment = EventsFragment.newInstance(group)
            supportFragmentManager
                .beginTransaction()
                .add(R.id.eventsFrame, eventsFragment)
                .commit()
        }
        findViewById<Toolbar>(R.id.toolbar).run {
            superTitle = group.groupname
            title = "Events"
        }
    }
}
