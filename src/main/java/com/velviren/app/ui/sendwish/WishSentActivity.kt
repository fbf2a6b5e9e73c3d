/*
 * Shows the confirmation screen after a wish is submitted for an event. onCreate reads the event
 * and optional recipient info from the extras that newIntent puts in, then chooses one of two
 * layouts. If isPending() returns true, it shows an on-hold layout with an invitation button;
 * otherwise it shows a sent layout. Both click subscriptions are added to createDisposable.
 * Finishing the invitation dialog sets launchFinal, and the next onStart opens FinalWishActivity
 * and closes this screen.
 */
package com.velviren.app.ui.sendwish

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.velviren.app.App
import com.velviren.app.R
import com.velviren.app.base.BaseActivity
import com.velviren.app.data.velviren.VelviRenRepositoryVelviRenImpl
import com.velviren.app.network.reqres.event.GetEvents
import com.velviren.app.network.reqres.velviren.GetVelviRenInfo
import com.velviren.app.ui.common.datepicker.DateHelper
import com.velviren.app.util.loggedClicks
import com.velviren.app.util.showInvitationDialog
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_wish_sent.*
import org.joda.time.DateTime

class WishSentActivity : BaseActivity() {

    companion object {
        private const val EVENT_KEY = "eventKey"
        private const val KEY_VELVIREN = "velviRenInfo"

        /**
         * Uses the application instance as the context, and writes both extras under the keys that
         * onCreate reads back.
         */
        fun newIntent(event: GetEvents.Event, velviRenInfo: GetVelviRenInfo.Response?): Intent {
            val intent = Intent(App.instance, WishSentActivity::class.java)
            intent.putExtra(EVENT_KEY, event)
            intent.putExtra(KEY_VELVIREN, velviRenInfo)
            return intent
        }
    }

    private var velviRenInfo: GetVelviRenInfo.Response? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wish_sent)

        // The event extra is required and is hard-cast; the velviRen extra may be absent and
        // becomes null.
        val event = intent.getSerializableExtra(EVENT_KEY) as GetEvents.Event
        velviRenInfo = intent.getSerializableExtra(KEY_VELVIREN) as? GetVelviRenInfo.Response

        // Local helper that loads a drawable resource into wishSentImage through Glide, bound to
        // this activity.
        fun showImage(imageRes: Int) {
            Glide.with(this)
                    .load(imageRes)
                    .into(wishSentImage)
        }

        // velviRenInfo is a mutable property, so the null check does not smart-cast it, and later
        // uses need !!.
        if (velviRenInfo != null && velviRenInfo!!.isPending()) {
            wishSentToolbar.title = "Message on hold"
            showImage(R.drawable.elephant_message_on_hold)
            wishSentText.visibility = View.GONE
            wishSentPendingLayout.visibility = View.VISIBLE
            wishSentInvitationLayout.visibility = View.VISIBLE

            val firstName = velviRenInfo!!.firstname
            wishSentPendingMessage.text = "$firstName has not joined yet, send $firstName an invitation so that $firstName will get your wish!"

            // Each click fetches invite data, then shows the dialog with that data's sms field.
            wishSentInvitationLayout.loggedClicks()
                    // A failed request ends only itself, so a later click fetches again.
                    .flatMapMaybe { VelviRenRepositoryVelviRenImpl.getInviteData(velviRenInfo!!.velvirenId).toMaybe().onErrorComplete() }
                    .flatMapSingle {
                        // Inside with, firstname and formatted are read from velviRenInfo.
                        with(velviRenInfo!!) {
                            showInvitationDialog(this@WishSentActivity, velviRenInfo!!.pic, firstname, it.sms, formatted)
                        }
                    }
                    .subscribe {
                        launchFinal = true
                    }.addTo(createDisposable)

        } else {
            showImage(R.drawable.elephant_message_sent)
            val today = DateTime.now()
            val month = event.month.toInt()
            val day = event.day.toInt()
            // The date text is replaced only when the event is not today; on the event day the
            // layout's own text stays.
            if (month != today.monthOfYear || day != today.dayOfMonth) {
                // Days 11 to 13 always take "th", so 12 gives "12th" while 22 gives "22nd" and 23
                // gives "23rd".
                val suffix = if (day in 11..13) "th" else when (day % 10) {
                    1 -> "st"
                    2 -> "nd"
                    3 -> "rd"
                    else -> "th"
                }
                wishSentText.text = "The message is on the way!  It will be sent the $day$suffix of ${DateHelper.monthIntToName(month)}."
            }
        }

        // Closes the screen on the toolbar's back click.
        wishSentToolbar.backClickObs
                .subscribe {
                    finish()
                }
                .addTo(createDisposable)
    }

    // Set once the invitation dialog completes; the final screen is opened on the next start.
    private var launchFinal = false
    /**
     * Runs on every start, so the handoff happens the next time this screen becomes visible after
     * the flag is set.
     */
    override fun onStart() {
        super.onStart()
        // Set only in the pending branch after the invitation dialog succeeds, so velviRenInfo
        // is non-null whenever this runs.
        if (launchFinal) {
            startActivity(FinalWishActivity.newIntent(velviRenInfo!!))
            finish()
        }
    }
}
