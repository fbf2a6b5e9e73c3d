/*
 * Receives Firebase push messages and tokens, and turns each message into a system notification.
 * Every message first triggers a reload of NotificationSource, then the notificationType data
 * field chooses a path. Event and wish messages fetch their record from a repository
 * asynchronously and then show a notification that opens the matching screen. Any other type shows
 * a generic notification that opens MainActivity. Event or wish messages that lack their required
 * ids are reported to Crashlytics instead of being shown.
 */
package com.velviren.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder
import com.velviren.app.data.VelviRenRepositoryNotificationImpl
import com.velviren.app.data.event.VelviRenRepositoryEventImpl
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.ui.readmessage.ReadMessageActivity
import com.velviren.app.ui.registration.RegistrationNetworkHelper
import com.velviren.app.ui.sendwish.SendWishActivity
import com.velviren.app.ui.sources.NotificationSource
import com.velviren.app.util.log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.rxkotlin.subscribeBy

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        if (UserManager.isUserLogin()) {
            // A new token is forwarded only for a signed-in user; otherwise it is not sent from
            // here.
            RegistrationNetworkHelper.sendToken(token)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Prefers the notification payload's body and falls back to the data field named body;
        // either may be null.
        val body = remoteMessage.notification?.body ?: remoteMessage.data["body"]

        NotificationSource.reload()

        when (remoteMessage.data[NOTIFICATION_TYPE]) {
            TYPE_EVENT -> {
                val eventBody = body ?: DEFAULT_EVENT_BODY
                if (remoteMessage.data["eventid"] == null) {
                    MyCrashlytics.logException(UnknownMessageException(remoteMessage))
                } else {
                    // The notification id comes from the current time truncated to Int, so
                    // successive event messages usually get distinct ids and do not replace each
                    // other.
                    VelviRenRepositoryEventImpl.getEvent(remoteMessage.data["eventid"]!!)
                            .subscribeBy(
                                    onError = { log(it) },
                                    onSuccess = {
                                        showNotification(SendWishActivity.newIntent(this, it), eventBody, System.currentTimeMillis().toInt())
                                    }
                            )
                }
            }
            TYPE_WISH -> {
                // Unlike the generic path, the wish text comes only from the data payload, never
                // from the notification body.
                val wishBody = remoteMessage.data["body"] ?: DEFAULT_WISH_BODY
                val wishId = remoteMessage.data["wishid"]
                val eventId = remoteMessage.data["eventid"]
                val fromUserId = remoteMessage.data["fromuserid"]
                if (wishId == null || eventId == null || fromUserId == null) {
                    MyCrashlytics.logException(UnknownMessageException(remoteMessage))
                } else {
                    VelviRenRepositoryNotificationImpl.getWish(wishId, eventId, fromUserId)
                            .subscribeBy(
                                    onError = { log(it) },
                                    onSuccess = {
                                        showNotification(ReadMessageActivity.newIntent(this, it, null), wishBody, System.currentTimeMillis().toInt())
                                    }
                            )
                }
            }
            else -> {
                // The fixed id 0 means each generic message replaces the previous generic
                // notification.
                showNotification(MainActivity.newClearIntent(), body, 0)
            }
        }
    }

    private fun showNotification(intent: Intent, body: String?, notificationId: Int) {
        // Builds a back stack from the target activity's declared parents. The notification id
        // doubles as the request code, and FLAG_ONE_SHOT lets the pending intent fire only once.
        val pendingIntent = TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(intent)
                .getPendingIntent(notificationId, PendingIntent.FLAG_ONE_SHOT)

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.velviren_emblem)
                .setContentText(body ?: "VelviRen body")
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()

        notificationManager.notify(notificationId, notification)
    }

    /**
     * The message lists the notification body and every data pair as key => value, separated by
     * commas, for example "body: null; data: notificationType => wish, wishid => 5".
     */
    private class UnknownMessageException(remoteMessage: RemoteMessage) : Exception("body: ${remoteMessage.notification?.body}; data: ${remoteMessage.data?.map { "${it.key} => ${it.value}" }?.joinToString(", ")}")

    companion object {
        private const val NOTIFICATION_TYPE = "notificationType"
        private const val TYPE_EVENT = "event"
        private const val TYPE_WISH = "wish"
        private const val CHANNEL_ID = "channel"
        private const val DEFAULT_WISH_BODY = "you have new wish"
        private const val DEFAULT_EVENT_BODY = "event is coming"
        private val notificationManager by lazy {
            App.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        /**
         * This runs when the class initializes, before any notification is built; below Android O,
         * NotificationCompat ignores the channel id.
         */
        init {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(CHANNEL_ID, "VelviRen Notifications", NotificationManager.IMPORTANCE_DEFAULT)
                notificationManager.createNotificationChannel(channel)
            }
        }
    }
}
