package com.velviren.app.network.reqres.event;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;
import com.velviren.app.util.EventType;

public class EditEvent {
    public static class Request implements BaseRequest {
        String eventid;
        EventType eventType;
        String name;
        String year, month, day;
        boolean recurring;
        String everList;

        /**
         * The same fields as AddEvent.Request, in the same year, month, day order, after the id of
         * the event to change.
         */
        public Request(String eventid, EventType eventType, String name, String year, String month, String day, boolean recurring, String everList) {
            this.eventid = eventid;
            this.eventType = eventType;
            this.name = name;
            this.year = year;
            this.month = month;
            this.day = day;
            this.recurring = recurring;
            this.everList = everList;
        }

        public String getEventid() {
            return eventid;
        }

        public EventType getEventType() {
            return eventType;
        }

        public String getName() {
            return name;
        }

        public String getMonth() {
            return month;
        }

        public String getDay() {
            return day;
        }

        public String getYear() {
            return year;
        }

        public boolean isRecurring() {
            return recurring;
        }

        public String getEverList() {
            return everList;
        }
    }

    public static class Response extends BaseResponse {
    }
}
