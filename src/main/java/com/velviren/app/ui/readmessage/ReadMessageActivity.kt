/*
 * Shows one received wish with its text, optional picture and sender name, and lets the user
 * dismiss it. newIntent packs the wish and an optional notification id into extras, and onCreate
 * reads them back under the same keys and fills the views. The dismiss button then deletes that
 * notification, when an id was given, and closes the screen. The click subscription is added to
 * createDisposable.
 */
package com.velviren.app.ui.readmessage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.velviren.app.R
import com.velviren.app.base.BaseActivity
import com.velviren.app.network.reqres.wish.GetWish
import com.velviren.app.ui.common.Toolbar
import com.velviren.app.ui.sources.SourceUtils
import com.velviren.app.util.AvatarPicHelper
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.rxkotlin.addTo

class ReadMessageActivity : BaseActivity() {
    companion object {
        private const val KEY_WISH = "wish_data"
        private const val NOTIFICATION_ID_KEY = "notificationId"

        /**
         * The wish goes in as a Serializable extra, so its class must be serializable for putExtra
         * to accept it.
         */
        fun newIntent(context: Context, wish: GetWish.Response.Wish, notificationId: String?): Intent {
            val intent = Intent(context, ReadMessageActivity::class.java)
            intent.putExtra(KEY_WISH, wish)
            intent.putExtra(NOTIFICATION_ID_KEY, notificationId)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.read_message_activity)
        // The cast to a non-null type throws if the extra is absent, so this screen must be opened
        // with an intent from newIntent.
        val wish = intent.getSerializableExtra(KEY_WISH) as GetWish.Response.Wish
        findViewById<TextView>(R.id.wishContent).text = wish.wishtext
        val notificationId = intent.getStringExtra(NOTIFICATION_ID_KEY)
        val wishpic = wish.wishpic
        // Without a picture the image view keeps whatever the layout gives it.
        if (wishpic != null) {
            AvatarPicHelper.setWishPic(this, findViewById<ImageView>(R.id.imvContent), wishpic)
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Notifications"
        findViewById<TextView>(R.id.messageSubtitle).text = "New wish from ${wish.name}"
        RxView.clicks(findViewById<TextView>(R.id.btnDismiss))
                .map(AnyToUnit)
                .subscribe {
                    // The id is null when the screen was opened without a notification, and then
                    // only finish runs.
                    if (notificationId != null) SourceUtils.deleteNotification(notificationId)
                    finish()
                }
                .addTo(createDisposable)
    }
}
