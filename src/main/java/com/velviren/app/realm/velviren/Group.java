/*
 * Stores a group id and name as a Realm object, built empty, from explicit values, from another
 * stored Group, or from the network Group type, with setters for both fields.
 */
package com.velviren.app.realm.velviren;

import io.realm.RealmObject;

public class Group extends RealmObject {

    String groupId;
    String groupName;

    /**
     * Starts both fields as empty strings rather than null.
     */
    public Group() {
        groupId = "";
        groupName = "";
    }

    public Group(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public Group(Group group) {
        this.groupId = group.getGroupId();
        this.groupName = group.getGroupName();
    }

    /**
     * Fully qualified because the network type has the same simple name as this class.
     */
    public Group(com.velviren.app.network.reqres.velviren.Group group) {
        this.groupId = group.getGroupId();
        this.groupName = group.getGroupName();
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
