/*
 * Declares a response adding a public everminderid annotated as non-null, plus userid and usercode
 * fields that are read through getters.
 */
package com.velviren.app.network.reqres.registartion;

import android.support.annotation.NonNull;

import com.velviren.app.network.reqres.base.BaseResponse;

public class Register {

    public static class Response extends BaseResponse {
        @NonNull public String everminderid;
        String userid;
        String usercode;

        public String getUserid() { return userid; }

        public String getUsercode() {
            return usercode;
        }
    }

}
