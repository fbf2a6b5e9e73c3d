/*
 * Presenter for the notifications screen that turns list actions into navigation on the
 * NotificationsActivity it is built with. Actions that need data first, such as opening the
 * send-wish or read-message screens, fetch an event or wish from the repositories and pass it
 * through lifecycle(). They start the screen only on success. Deletion is handed to SourceUtils,
 * and its disposable is kept in the inherited compositeDisposable. Name lookups and the
 * empty-state call go straight through.
 */
package com.velviren.app.ui.notification

import android.util.Log
import com.velviren.app.base.BasePresenter
import com.velviren.app.data.VelviRenRepositoryNotificationImpl
import com.velviren.app.data.event.VelviRenRepositoryEventImpl
import com.velviren.app.network.reqres.event.GetEvents
import com.velviren.app.network.reqres.wish.GetWish
import com.velviren.app.ui.group.groupinfo.GroupInfoActivity
import com.velviren.app.ui.sources.SourceUtils
import com.velviren.app.util.log
import io.reactivex.Single
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.rxkotlin.plusAssign

class NotificationPresenter(private val notificationsActivity: NotificationsActivity) : BasePresenter(), NotificationContract.Presenter {

    /**
     * Returns the repository's Single without subscribing, so the caller decides when the lookup
     * runs.
     */
    override fun getEverMindersNames(everminders: List<String>): Single<List<String>> = VelviRenRepositoryNotificationImpl.getEverMindersNames(everminders)

    override fun startVelviRenInfoActivity(velviRenId: String) = notificationsActivity.startVelviRenInfoActivity(velviRenId)

    override fun openSendWishActivity(eventId: String) {
        // On failure nothing is shown to the user; the error is only logged, once with the shared
        // log helper and once under TAG.
        VelviRenRepositoryEventImpl.getEvent(eventId).lifecycle()
                .subscribe(object : DisposableSingleObserver<GetEvents.Event>() {
                    override fun onSuccess(event: GetEvents.Event) {
                        notificationsActivity.startSendWishActivity(event)
                    }

                    override fun onError(e: Throwable) {
                        log(e)
                        Log.d(TAG, "getEventError")
                    }
                })
    }

    fun openReadMessageActivity(wishId: String, eventId: String, velvirenId: String, notificationId: String) {
        // The notification id is carried alongside the fetched wish so the read-message screen
        // receives both.
        VelviRenRepositoryNotificationImpl.getWish(wishId, eventId, velvirenId).lifecycle()
                .subscribe(object : DisposableSingleObserver<GetWish.Response.Wish>() {
                    override fun onSuccess(wish: GetWish.Response.Wish) {
                        notificationsActivity.startReadMessageActivity(wish, notificationId)
                    }

                    override fun onError(e: Throwable) {
                        log(e)
                    }

                })

    }

    fun openGroupInfoActivity(groupId: String) {
        GroupInfoActivity.start(notificationsActivity, groupId)
    }

    override fun deleteNotification(id: String) {
        compositeDisposable += SourceUtils.deleteNotification(id)
    }

    override fun noNotifications() = notificationsActivity.noNotifications()

    companion object {
        private const val TAG = "NotificationPresenter"
    }
}
