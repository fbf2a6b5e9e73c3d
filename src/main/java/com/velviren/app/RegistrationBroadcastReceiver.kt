/*
 * Receives the SMS Retriever broadcast, pulls the numeric code out of a message matching "Enter
 * the code: <digits>" and publishes it on the shared relay, so a subscriber gets only codes that
 * arrive after it subscribes. Unexpected actions, empty or non-matching messages, and statuses
 * other than success or timeout are reported to MyCrashlytics instead.
 */
package com.velviren.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.jakewharton.rxrelay2.PublishRelay

class RegistrationBroadcastReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Static so listeners can subscribe without a receiver instance; a PublishRelay never
         * completes or errors, so it keeps emitting as long as the class is loaded.
         */
        val relay: PublishRelay<String> = PublishRelay.create<String>()

        private val regex by lazy { Regex("Enter the code: (\\d+)") }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION != intent.action) {
            MyCrashlytics.logException(RegistrationBroadcastException("action: ${intent.action}"))
            return
        }

        val status = intent.getParcelableExtra<Status>(SmsRetriever.EXTRA_STATUS)

        when(status.statusCode) {
            CommonStatusCodes.SUCCESS -> {
                val smsMessage = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                if (smsMessage.isNullOrEmpty()) {
                    MyCrashlytics.logException(RegistrationBroadcastException("smsMessage: $smsMessage"))
                    return
                }

                val matchResult = regex.find(smsMessage)
                if (matchResult != null) {
                    // Group 1 holds only the digits, so "Enter the code: 4821" emits "4821".
                    val code = matchResult.groupValues[1]
                    relay.accept(code)
                } else MyCrashlytics.logException(RegistrationBroadcastException("smsMessage: $smsMessage"))
            }
            CommonStatusCodes.TIMEOUT -> {
                // A timeout is expected when no SMS arrives and is not reported
            }
            else -> {
                MyCrashlytics.logException(RegistrationBroadcastException("status: $status; code: ${status.statusCode}, ${status.statusMessage}"))
            }
        }
    }

    private class RegistrationBroadcastException(message: String) : Exception(message)
}
