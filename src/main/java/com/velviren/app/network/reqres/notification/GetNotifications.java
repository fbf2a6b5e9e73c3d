/*
 * Pairs an empty BaseRequest marker with a response that adds a public list of
 * NotificationResponse entries to BaseResponse.
 */
package com.velviren.app.network.reqres.notification;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;

import java.util.List;

public class GetNotifications {

    public static class Response extends BaseResponse {
        public List<NotificationResponse> notifications;
    }

    public static class Request implements BaseRequest {

    }

}
