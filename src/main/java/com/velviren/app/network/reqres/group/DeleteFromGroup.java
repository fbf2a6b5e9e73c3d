/*
 * Request exposes an id and a group id, sent under the keys everminderid and groupid, through
 * getters only. It has no constructor or setters here. Response adds nothing to BaseResponse.
 */
package com.velviren.app.network.reqres.group;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class DeleteFromGroup {

    static class Request implements BaseRequest {
        @SerializedName("everminderid")
        String velvirenId;
        @SerializedName("groupid")
        String groupId;

        public String getVelviRenId() {
            return velvirenId;
        }

        public String getGroupId() {
            return groupId;
        }
    }

    public static class Response extends BaseResponse {

    }
}
