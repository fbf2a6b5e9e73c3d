/*
 * Defines an empty request and a response carrying a public country string plus a map of country
 * codes. The map is reached only through a getter that returns the map itself.
 */
package com.velviren.app.network.reqres.registartion;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;

import java.util.Map;

public class GetCountryCodes {

    public static class Response extends BaseResponse {
        public String country;
        Map<String, String> countryCodes;

        public Map<String, String> getCountryCodes() {
            return countryCodes;
        }
    }

    public static class Request implements BaseRequest {
    }

}
