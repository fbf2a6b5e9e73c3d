/*
 * Runs the screen for adding an event to one VelviRen. newIntent packs the user info as an extra;
 * onCreate reads it back, chooses which event types to offer, builds CreateEventView and hands
 * both to CreateEventPresenter. The presenter calls back through goBack or goBackEventCreated, and
 * both of them finish the activity.
 */
package com.velviren.app.ui.event.createevent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.velviren.app.base.BaseActivity
import com.velviren.app.data.velviren.model.VelviRenInfoMapper
import com.velviren.app.data.velviren.model.RepoVelviRenInfo
import com.velviren.app.network.reqres.velviren.GetVelviRenInfo
import com.velviren.app.ui.event.createevent.view.CreateEventView
import com.velviren.app.ui.event.createevent.view.middleview.model.AddEventData
import com.velviren.app.ui.sources.SourceUtils

class CreateEventActivity : BaseActivity(), CreateEventMvpContract.Screen {

    private lateinit var presenter: CreateEventPresenter

    companion object {
        private const val KEY_USER_INFO = "key_user_info"

        fun newIntent(context: Context, userInfo: GetVelviRenInfo.Response): Intent {
            val intent = Intent(context, CreateEventActivity::class.java)
            // Stored as RepoVelviRenInfo because onCreate reads the extra back with
            // getSerializableExtra and casts it to that type.
            intent.putExtra(KEY_USER_INFO, VelviRenInfoMapper.toRepoVelviRenInfo(userInfo))
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is missing, the cast to the non-null type throws, so the activity must be
        // started through newIntent.
        val userInfo = intent.getSerializableExtra(KEY_USER_INFO) as RepoVelviRenInfo

        // Only the event types the VelviRen doesn't have yet can be created
        val eventsVisible = if (userInfo.birthday == null && !userInfo.hasAnniversary) {
            EventsVisible.BOTH
        } else if (userInfo.birthday == null) {
            EventsVisible.BIRTHDAY
        } else {
            // Any VelviRen with a birthday lands here; for example, a birthday with no anniversary
            // yields ANNIVERSARY.
            EventsVisible.ANNIVERSARY
        }

        val view = CreateEventView(this, eventsVisible)
        setContentView(view)
        presenter = CreateEventPresenter(userInfo, this, view)
    }

    override fun onDestroy() {
        super.onDestroy()
        // presenter is lateinit and assigned in onCreate, so this access throws if onCreate never
        // reached that line.
        presenter.onDestroy()
    }

    override fun goBack() {
        finish()
    }

    /**
     * The presenter calls this only after the add request succeeds, passing the same data that was
     * sent.
     */
    override fun goBackEventCreated(addEventData: AddEventData) {
        // Reloads the data of the VelviRen that has changed
        SourceUtils.reloadEverMinders(addEventData.everList)
        finish()
    }

    enum class EventsVisible(val birthday: Boolean, val anniversary: Boolean) {
        BIRTHDAY(true, false), ANNIVERSARY(false, true), BOTH(true, true)
    }
}
