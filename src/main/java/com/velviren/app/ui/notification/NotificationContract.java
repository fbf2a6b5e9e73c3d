/*
 * Declares the three roles of the notification screen. The View opens the send-wish or VelviRen
 * info screens and shows the empty state. The Presenter is driven with event, notification and
 * sender ids. The Repo returns its results asynchronously as RxJava Single and Completable values.
 */
package com.velviren.app.ui.notification;

import android.support.annotation.NonNull;

import com.velviren.app.network.reqres.event.GetEvents;
import com.velviren.app.network.reqres.notification.DeleteNotification;
import com.velviren.app.network.reqres.wish.GetWish;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface NotificationContract {
    interface View {
        void startSendWishActivity(GetEvents.Event eventsResponse);

        void noNotifications();

        void startVelviRenInfoActivity(String fromVelviRenId);
    }

    interface Presenter {
        void openSendWishActivity(String eventId);

        void noNotifications();

        void deleteNotification(String id);

        void startVelviRenInfoActivity(String fromVelviRenId);

        Single<List<String>> getEverMindersNames(List<String> ids);
    }

    interface Repo {
        Single<GetWish.Response.Wish> getWish(String fromVelviren, String giftId, String notificationId);

        @NonNull Single<List<String>> getEverMindersNames(List<String> ids);

        Completable deleteNotificationLocal(String notificationId);

        /**
         * Removal is split into a local Completable and a remote Single, so a caller can order or
         * chain the two steps itself.
         */
        Single<DeleteNotification.Response> deleteNotificationFromRemote(String notificationId);
    }
}
