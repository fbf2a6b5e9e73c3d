/*
 * Request sends a group id, a user id and a status string under the keys groupid, userid and
 * status. It has no constructor or setters here, so its getters return null unless the fields are
 * filled from elsewhere. Response adds nothing to BaseResponse.
 */
package com.velviren.app.network.reqres.group;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class EditGroupAdmin {

    static class Request implements BaseRequest {
        @SerializedName("groupid")
        String groupId;
        @SerializedName("userid")
        String userId;
        @SerializedName("status")
        String status;

        public String getGroupId() {
            return groupId;
        }

        public String getUserId() {
            return userId;
        }

        public String getStatus() {
            return status;
        }
    }

    public static class Response extends BaseResponse {

    }
}
