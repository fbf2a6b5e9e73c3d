/*
 * Shows a confirmation that a message is ready, naming the recipient by the first name in a
 * response. The response is carried in the launching intent that newIntent builds.
 */
package com.velviren.app.ui.sendwish

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.velviren.app.App
import com.velviren.app.R
import com.velviren.app.base.BaseActivity
import com.velviren.app.network.reqres.velviren.GetVelviRenInfo

class FinalWishActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_final_wish)

        // A missing extra, or one of another type, makes this cast throw, so the activity must be
        // started with an intent from newIntent.
        val velvirenResponse = intent.getSerializableExtra(KEY_VELVIREN) as GetVelviRenInfo.Response

        val finalWishText = findViewById<TextView>(R.id.finalWishText)

        finalWishText.text = "The message is ready to go!  It will be sent when ${velvirenResponse.firstname} joins."
    }

    companion object {
        private const val KEY_VELVIREN = "velviRenInfo"

        /**
         * Carries the response as a Serializable extra under KEY_VELVIREN, the key onCreate
         * reads back.
         */
        fun newIntent(velviRenInfo: GetVelviRenInfo.Response): Intent {
            // Uses the application instance as the context, so no activity is needed to build the
            // intent.
            val returnIntent = Intent(App.instance, FinalWishActivity::class.java)
            returnIntent.putExtra(KEY_VELVIREN, velviRenInfo)
            return returnIntent
        }
    }
}
