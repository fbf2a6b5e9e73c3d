/*
 * Request takes the group id in its constructor and sends it under the key groupid. Response adds
 * nothing to BaseResponse.
 */
package com.velviren.app.network.reqres.group;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class DeleteGroup {

    public static class Request implements BaseRequest {
        @SerializedName("groupid")
        String groupId;

        public Request(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupId() {
            return groupId;
        }
    }

    public static class Response extends BaseResponse {

    }
}
