/*
 * Stores an id and type pair as a Realm object; the copy constructor reads both values from
 * another instance through its getters.
 */
package com.velviren.app.realm.notification;

import io.realm.RealmObject;

public class NotificationEvent extends RealmObject {

    String id;
    String type;

    public NotificationEvent(final String id, final String type) {
        this.type = type;
        this.id = id;
    }

    public NotificationEvent(final NotificationEvent event) {
        this.id = event.getId();
        this.type = event.getType();
    }

    /**
     * Realm needs a no-argument constructor to create managed instances; here both fields stay
     * null.
     */
    public NotificationEvent() {

    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
