/*
 * Request and response for adding an event. Request is filled once through its constructor with
 * the event type, name, date parts as strings, a recurring flag and an everList string. It offers
 * only getters, so its values cannot change after creation. Response holds the returned eventid,
 * which can come from its constructor, its setter, or a Builder whose build passes the stored id
 * into that constructor.
 */
package com.velviren.app.network.reqres.event;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;
import com.velviren.app.util.EventType;

public class AddEvent {
    public static class Request implements BaseRequest {
        EventType eventType;
        String name;
        String year, month, day;
        boolean recurring;
        String everList;

        public Request(EventType eventType, String name, String year, String month, String day, boolean recurring, String everList) {
            this.eventType = eventType;
            this.name = name;
            this.year = year;
            this.month = month;
            this.day = day;
            this.recurring = recurring;
            this.everList = everList;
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
        String eventid;

        public String getEventid() {
            return eventid;
        }

        public void setEventid(String eventid) {
            this.eventid = eventid;
        }

        public Response(String eventid) {
            this.eventid = eventid;
        }

        /**
         * Each call returns a new Builder, so builders are not shared. Building without calling
         * eventid yields a Response whose eventid is null.
         */
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private String eventid;

            public Builder eventid(String eventid) {
                this.eventid = eventid;
                return this;
            }

            public Response build() {
                return new Response(eventid);
            }
        }
    }
}
