/*
 * Reports how an SMS send turned out. newIntent builds an explicit intent addressed to this
 * receiver that carries the phone number and message text as extras. onReceive reads those extras
 * back along with the broadcast's result code. On success it shows a short toast. Any other code
 * is logged to crash reporting as a private SmsException, posted to the server through
 * sendErrorInfo, and shown to the user as a failure toast.
 */
package com.velviren.app.util

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SmsManager
import android.widget.Toast
import com.velviren.app.App
import com.velviren.app.MyCrashlytics
import com.velviren.app.network.VelviRenApi
import io.reactivex.rxkotlin.subscribeBy

/**
 * Watcher to monitor SMS errors.
 */
class SentBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Both extras are unwrapped with !!, so an intent that lacks either one makes onReceive
        // throw a NullPointerException before anything is reported.
        val phone = intent.getStringExtra(PHONE_KEY)!!
        val message = intent.getStringExtra(MESSAGE_KEY)!!
        // resultCode is the code delivered with the sent broadcast; any value other than RESULT_OK
        // is treated as a failure.
        val resultString = when (resultCode) {
            Activity.RESULT_OK -> "RESULT_OK"
            SmsManager.RESULT_ERROR_GENERIC_FAILURE -> "RESULT_ERROR_GENERIC_FAILURE"
            SmsManager.RESULT_ERROR_RADIO_OFF -> "RESULT_ERROR_RADIO_OFF"
            SmsManager.RESULT_ERROR_NULL_PDU -> "RESULT_ERROR_NULL_PDU"
            SmsManager.RESULT_ERROR_NO_SERVICE -> "RESULT_ERROR_NO_SERVICE"
            else -> "unknown resultCode: $resultCode"
        }

        if (resultCode == Activity.RESULT_OK) {
            Toast.makeText(context, "The SMS was sent successfully.", Toast.LENGTH_SHORT).show()
        } else {
            // This repeats the label mapping above without RESULT_OK, since only failures reach
            // this branch. For example, RESULT_ERROR_RADIO_OFF for phone 123 gives "phone: 123,
            // resultCode: RESULT_ERROR_RADIO_OFF, message: …".
            MyCrashlytics.logException(
                    SmsException(
                            "phone: $phone, resultCode: " +
                                    when (resultCode) {
                                        SmsManager.RESULT_ERROR_GENERIC_FAILURE -> "RESULT_ERROR_GENERIC_FAILURE"
                                        SmsManager.RESULT_ERROR_RADIO_OFF -> "RESULT_ERROR_RADIO_OFF"
                                        SmsManager.RESULT_ERROR_NULL_PDU -> "RESULT_ERROR_NULL_PDU"
                                        SmsManager.RESULT_ERROR_NO_SERVICE -> "RESULT_ERROR_NO_SERVICE"
                                        else -> "unknown resultCode: $resultCode"
                                    } +
                                    ", message: $message"
                    )
            )

            // The returned subscription is not kept, and only the error path is handled. A failed
            // report is logged rather than raised as an unhandled Rx error.
            VelviRenApi.sendErrorInfo(phone, resultString, message).subscribeBy(
                    onError = { log(it) })

            Toast.makeText(context, "The SMS could not be sent.", Toast.LENGTH_SHORT).show()
        }
    }

    private class SmsException(message: String) : Exception(message)

    companion object {
        private const val PHONE_KEY = "phone"
        private const val MESSAGE_KEY = "message"

        /**
         * The application instance serves as the context, so callers need no Context of their own.
         * The extras are stored under the same keys that onReceive reads.
         */
        fun newIntent(phone: String, message: String): Intent = Intent(
                App.instance, SentBroadcastReceiver::class.java)
                .apply {
                    putExtra(PHONE_KEY, phone)
                    putExtra(MESSAGE_KEY, message)
                }
    }

}
