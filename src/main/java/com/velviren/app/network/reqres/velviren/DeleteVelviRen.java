/*
 * Request carries one id, written under the JSON key everminderid, with no constructor or
 * accessor. Response adds nothing to BaseResponse.
 */
package com.velviren.app.network.reqres.velviren;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class DeleteVelviRen {
    public static class Request implements BaseRequest {
        @SerializedName("everminderid")
        String velvirenId;
    }

    public static class Response extends BaseResponse {

    }
}
