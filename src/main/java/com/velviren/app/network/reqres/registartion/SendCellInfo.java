package com.velviren.app.network.reqres.registartion;

import com.velviren.app.network.reqres.base.BaseResponse;

/**
 * The reply carries only the status; the code itself comes by SMS.
 */
public class SendCellInfo {

    public static class Response extends BaseResponse {
    }

}
