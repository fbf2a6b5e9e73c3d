/*
 * Hands an SMS draft to the device's messaging app, using an ACTION_SENDTO intent on an smsto: URI
 * that carries the text in the sms_body extra.
 */
package com.velviren.app.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * A utility class for sending sms messages.
 */
object SmsUtil {
    private const val SMS_REQUEST_CODE = 654

    fun sendSms(activity: Activity, destinationAddress: String, msg: String) {
        val uri = Uri.parse("smsto:$destinationAddress")
        val smsIntent = Intent(Intent.ACTION_SENDTO, uri).apply {
            putExtra("sms_body", msg)
        }

        activity.startActivityForResult(smsIntent, SMS_REQUEST_CODE)
    }
}
