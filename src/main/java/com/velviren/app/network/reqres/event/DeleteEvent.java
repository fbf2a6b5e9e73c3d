/*
 * Pairs a request holding only an event id, fixed at construction, with a response that adds
 * nothing to BaseResponse.
 */
package com.velviren.app.network.reqres.event;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;

public class DeleteEvent {


    static class Request implements BaseRequest {
        final String eventId;

        public Request(String eventId) {
            this.eventId = eventId;
        }
    }

    public class Response extends BaseResponse {
    }
}
