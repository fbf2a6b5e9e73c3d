/*
 * Wraps a response type that adds nothing to BaseResponse.
 */
package com.velviren.app.network.reqres.notification;

import com.velviren.app.network.reqres.base.BaseResponse;

public class DeleteNotification {

    public static class Response extends BaseResponse {
    }

}
