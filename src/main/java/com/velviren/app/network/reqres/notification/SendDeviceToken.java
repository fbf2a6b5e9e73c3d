/*
 * Pairs an empty request marker with a response type that adds no fields to BaseResponse.
 */
package com.velviren.app.network.reqres.notification;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;

public class SendDeviceToken {

    public static class Response extends BaseResponse {
    }

    public static class Request implements BaseRequest {

    }

}
