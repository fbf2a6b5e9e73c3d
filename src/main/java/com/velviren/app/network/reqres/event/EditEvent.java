package com.velviren.app.network.reqres.event;

import com.velviren.app.network.reqres.base.BaseResponse;
import com.velviren.app.util.EventType;

public class EditEvent {
    public static class Request extends AddEvent.Request {
        String eventid;

        /**
         * The same fields as AddEvent.Request, in the same year, month, day order, after the id of
         * the event to change.
         */
        public Request(String eventid, EventType eventType, String name, String year, String month, String day, boolean recurring, String everList) {
            super(eventType, name, year, month, day, recurring, everList);
            this.eventid = eventid;
        }

        public String getEventid() {
            return eventid;
        }
    }

    public static class Response extends BaseResponse {
    }
}
