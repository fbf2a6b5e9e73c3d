/*
 * Request holds one group id, sent under the key groupid and read through a getter. Response adds
 * nothing to BaseResponse.
 */
package com.velviren.app.network.reqres.group;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class LeaveGroup {

    static class Request implements BaseRequest {
        @SerializedName("groupid")
        String groupId;

        public String getGroupId() {
            return groupId;
        }
    }

    public static class Response extends BaseResponse {

    }
}
