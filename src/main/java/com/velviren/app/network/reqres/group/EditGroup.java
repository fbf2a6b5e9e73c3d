/*
 * Request carries a group name and a group id, both set by its constructor and sent under
 * groupname and groupid. Response adds nothing to BaseResponse.
 */
package com.velviren.app.network.reqres.group;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class EditGroup {

    public static class Request implements BaseRequest {
        @SerializedName("groupname")
        String groupname;
        @SerializedName("groupid")
        String groupId;

        public String getGroupname() {
            return groupname;
        }

        public String getGroupId() {
            return groupId;
        }

        /**
         * The name comes first and the id second. Both are strings, so swapping the two arguments
         * still compiles but sends the id as the name.
         */
        public Request(String groupname, String groupId) {
            this.groupname = groupname;
            this.groupId = groupId;
        }
    }

    public static class Response extends BaseResponse {

    }
}
