/*
 * Types for fetching an event. Request carries no fields, and Response holds one Event. Event is
 * Serializable and has public fields, a full constructor and an empty one. It can therefore be
 * filled field by field or all at once, and passed wherever Java serialization is used.
 */
package com.velviren.app.network.reqres.event;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;
import com.velviren.app.util.EventType;

import java.io.Serializable;
import java.util.List;

public class GetEvent {
    public static class Request implements BaseRequest {
    }

    public static class Event implements Serializable {
        public String nameOfEvent;
        public EventType eventtype;
        public String month;
        public String day;
        public String year;
        public String eventid;
        public List<String> everlist;
        public List<String> names;
        /**
         * The field is boxed, so it can be absent. The no-argument constructor leaves it null,
         * while the full constructor takes a primitive and so always stores true or false.
         */
        public Boolean editable;

        public Event(String nameOfEvent, EventType eventtype, String month, String day, String year,
                     String eventid, List<String> everlist, List<String> names, boolean editable) {
            this.nameOfEvent = nameOfEvent;
            this.eventtype = eventtype;
            this.month = month;
            this.day = day;
            this.year = year;
            this.eventid = eventid;
            this.everlist = everlist;
            this.names = names;
            this.editable = editable;
        }

        /**
         * Leaves every field at its default, so every reference, editable included, stays null
         * until set.
         */
        public Event() {
        }

        public String getNameOfEvent() {
            return nameOfEvent;
        }

        public EventType getEventtype() {
            return eventtype;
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

        public String getEventid() {
            return eventid;
        }

        public List<String> getEverlist() {
            return everlist;
        }

        public List<String> getNames() {
            return names;
        }
    }


    public static class Response extends BaseResponse {
        Event event;

        public Event getEvent() {
            return event;
        }
    }
}
