/*
 * Request fixes the group name at construction and sends it under the key groupname. Response
 * reads the new group's id from the key groupid and offers it only through a getter.
 */
package com.velviren.app.network.reqres.group;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Req/res pair for the create group api
 */

public class CreateGroup {


    static class Request implements BaseRequest {
        @SerializedName("groupname")
        final String groupName;

        public String getGroupName() {
            return groupName;
        }

        public Request(String groupName) {
            this.groupName = groupName;
        }
    }

    public static class Response extends BaseResponse {
        @SerializedName("groupid")
        String groupId;

        public String getGroupId() {
            return groupId;
        }
    }
}
