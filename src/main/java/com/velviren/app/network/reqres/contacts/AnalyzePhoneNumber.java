/*
 * Request and response types for a phone number lookup. Request carries one number. Response is
 * created through the BaseResponse constructor and exposes a country code, the number, a user
 * flag, and a day, month and year as strings. The Response fields have only getters here, so they
 * get their values from outside these classes rather than through setters.
 */
package com.velviren.app.network.reqres.contacts;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;

public class AnalyzePhoneNumber  {
    static class Request implements BaseRequest  {
        String phonenumber;

        public Request(String phonenumber) {
            this.phonenumber = phonenumber;
        }

        public String getPhonenumber() {
            return phonenumber;
        }
    }

    public static class Response extends BaseResponse {
        String ccode, phonenumber;
        boolean isuser;
        String day, month, year;

        public Response(String string, String error) {
            super(string, error);
        }

        public String getCcode() {
            return ccode;
        }

        public String getPhonenumber() {
            return phonenumber;
        }

        public boolean getIsUser() {
            return isuser;
        }

        public String getMonth() {
            return month;
        }

        public String getDay() {
            return day;
        }

        public String getYear() {
            return year;
        }
    }
}
