/*
 * Pairs an empty request marker with a response that adds a state string. The constructor sets
 * that string once, passing code and message on to BaseResponse.
 */
package com.velviren.app.network.reqres.wish;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;

public class SendWishPic {

    public static class Response extends BaseResponse {
        String state;
        public String getState() {
            return state;
        }

        public Response(final String code, final String message, final String state) {
            super(code, message);
            this.state = state;
        }
    }

    public static class Request implements BaseRequest {

    }

}
