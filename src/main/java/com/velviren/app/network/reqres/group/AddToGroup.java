/*
 * Pairs the add-to-group request, whose two fields are written as the JSON keys everminderid and
 * groupid, with a response that adds nothing to BaseResponse.
 */
package com.velviren.app.network.reqres.group;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class AddToGroup {

    public class Request implements BaseRequest {
        @SerializedName("everminderid")
        String velvirenId;
        @SerializedName("groupid")
        String groupId;
    }

    public class Response extends BaseResponse {

    }
}
