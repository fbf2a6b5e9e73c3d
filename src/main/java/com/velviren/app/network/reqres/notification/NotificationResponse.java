/*
 * Carries one notification as a Serializable object. It is filled either by JSON field mapping, as
 * the SerializedName annotation shows, or by copying a NotificationRealm record through the
 * constructor. The nested Event holds an id and type pair. The notification's own type string is
 * compared with the EVENTTYPE and WISHTYPE constants to classify it. After construction, text can
 * change through its setter and groupId is public; the other fields are read only through getters.
 */
package com.velviren.app.network.reqres.notification;

import android.support.annotation.Nullable;

import com.velviren.app.realm.notification.NotificationRealm;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotificationResponse implements Serializable {

    public static class Event implements Serializable {
        String eventid;
        String eventtype;

        public String getEventType() {
            return eventtype;
        }

        public String getEventid() {
            return eventid;
        }
    }

    public static final String EVENTTYPE = "event";
    public static final String WISHTYPE = "wish";

    String id;
    String type;
    Long date;
    String text;
    List<String> everminders;

    @Nullable Event event;
    @Nullable String wishid;
    int fromuserid;

    /**
     * The JSON key differs from the field name, so the annotation is what binds the incoming value
     * to this field.
     */
    @Nullable @SerializedName("fromeverminderiderid") String senderVelviRenId;
    @Nullable public String groupId;

    public NotificationResponse(NotificationRealm notificationRealm) {
        id = notificationRealm.getId();
        type = notificationRealm.getEventType();
        date = notificationRealm.getDate();
        text = notificationRealm.getText();
        // Copies the stored list into a new ArrayList, so adding or removing entries here does not
        // change the Realm object's list.
        everminders = new ArrayList<>(notificationRealm.getEverminders());
        // Event is built only when the stored record has one; otherwise it stays null, matching
        // its Nullable annotation.
        if (notificationRealm.getEvent() != null) {
            event = new Event();
            event.eventid = notificationRealm.getEvent().getId();
            event.eventtype = notificationRealm.getEvent().getType();
        }
        wishid = notificationRealm.getWishid();
        fromuserid = notificationRealm.getFromuserid();
        senderVelviRenId = notificationRealm.getSenderVelviRenId();
        groupId = notificationRealm.getGroupId();
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Long getDate() {
        return date;
    }

    public List<String> getEverMinders() { return everminders; }

    public @Nullable Event getEvent() {
        return event;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public @Nullable String getWishid() {
        return wishid;
    }

    public int getFromuserid() {
        return fromuserid;
    }

    public @Nullable String getSenderVelviRenId() { return senderVelviRenId; }

    /**
     * Calls equals on type, so type must be non-null or this throws NullPointerException; for
     * example, a type of "event" returns true here and false from isWish.
     */
    public boolean isEvent() {
        return type.equals(EVENTTYPE);
    }

    public boolean isWish() {
        return type.equals(WISHTYPE);
    }
}
