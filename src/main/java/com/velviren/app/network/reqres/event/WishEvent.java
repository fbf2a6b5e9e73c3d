/*
 * Types for sending a wish for an event. Request carries the event id, wish text and picture id.
 * It can be built with all three at once, or built empty and filled through its setters; any field
 * not set stays null. Response adds nothing to BaseResponse.
 */
package com.velviren.app.network.reqres.event;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;

public class WishEvent {

    public static class Request implements BaseRequest {
        String eventid;
        String wishtext;
        String wishpicid;

        public Request(String eventid, String wishtext, String wishpicid) {
            this.eventid = eventid;
            this.wishtext = wishtext;
            this.wishpicid = wishpicid;
        }

        public Request() {

        }

        public String getEventid() {
            return eventid;
        }

        public void setEventid(String eventid) {
            this.eventid = eventid;
        }

        public String getWishtext() {
            return wishtext;
        }

        public void setWishtext(String wishtext) {
            this.wishtext = wishtext;
        }

        public String getWishpicid() {
            return wishpicid;
        }

        public void setWishpicid(String wishpicid) {
            this.wishpicid = wishpicid;
        }
    }

    public class Response extends BaseResponse {
    }
}
