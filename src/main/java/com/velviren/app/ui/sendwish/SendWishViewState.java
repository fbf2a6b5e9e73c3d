/*
 * Defines the states a send-wish screen moves through as classes under one interface, so an
 * observer can switch on the concrete type. Only the initial state, the success result and the
 * typing state carry data; the others mark an event by their type alone.
 */
package com.velviren.app.ui.sendwish;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velviren.app.network.reqres.event.GetEvents;
import com.velviren.app.network.reqres.velviren.GetVelviRenInfo;

public interface SendWishViewState {

    final class SendingWishInitialState implements SendWishViewState {

        private final GetEvents.Event event;

        /**
         * Package-private constructors mean these states can only be created inside the sendwish
         * package.
         */
        SendingWishInitialState(GetEvents.Event event) {
            this.event = event;
        }


        public GetEvents.Event getEvent() {
            return event;
        }
    }

    final class SendingWishPic implements SendWishViewState {
    }

    final class SendWishPicErrorResult implements SendWishViewState {
    }

    /**
     * Success always carries the event, but the VelviRen info may be null.
     */
    final class SendWishPicSuccessResult implements SendWishViewState {
        @NonNull
        final
        GetEvents.Event event;
        @Nullable
        final GetVelviRenInfo.Response velviRenInfo;


        /**
         * The fields are final and package-visible, so readers in the same package use them
         * directly without getters.
         */
        SendWishPicSuccessResult(@NonNull GetEvents.Event event, @Nullable GetVelviRenInfo.Response velviRenInfo) {
            this.event = event;
            this.velviRenInfo = velviRenInfo;
        }
    }

    final class SendWishFinish implements SendWishViewState {
    }

    final class SendWishTyping implements SendWishViewState {
        private final String wish;

        SendWishTyping(String wish) {
            this.wish = wish;
        }
    }

    final class SendWishPhotoAdded implements SendWishViewState {
    }

    class SendWishPicNoWishText implements SendWishViewState {

    }
}
