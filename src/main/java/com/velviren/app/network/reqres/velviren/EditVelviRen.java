/*
 * Request and response for an edit. Request's constructor is package-private, so callers outside
 * this package use builder: they set any of nine fields with chained calls, then call build. build
 * passes every stored value into that constructor in one fixed order, and unset fields stay null.
 * Response returns the text read from the sms key.
 */
package com.velviren.app.network.reqres.velviren;

import android.support.annotation.NonNull;

import com.velviren.app.network.reqres.base.BaseRequest;
import com.velviren.app.network.reqres.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class EditVelviRen {
    /**
     * Six fields are sent under the keys their annotations name, such as ccode for countryCode.
     * Month, day and year carry no annotation, so Gson writes them under their own field names.
     */
    public static class Request implements BaseRequest {
        @SerializedName("everminderid")
        String velvirenId;
        @SerializedName("contactid")
        String contactId;
        @SerializedName("phonenumber")
        String phoneNumber;
        @SerializedName("firstname")
        String firstName;
        @SerializedName("lastname")
        String lastName;
        @SerializedName("ccode")
        String countryCode;
        String month, day, year;

        /**
         * This parameter order must match the argument order in RequestBuilder.build. All nine are
         * strings, so a mismatch would still compile but move values between fields.
         */
        Request(String velvirenId, String contactId, String phoneNumber, String firstName, String lastName,
                String countryCode, String month, String day, String year) {
            this.velvirenId = velvirenId;
            this.contactId = contactId;
            this.phoneNumber = phoneNumber;
            this.firstName = firstName;
            this.lastName = lastName;
            this.countryCode = countryCode;
            this.month = month;
            this.day = day;
            this.year = year;
        }

        /**
         * Each call gives a fresh builder with every field null, so requests never share a
         * builder.
         */
        public static RequestBuilder builder() {
            return new RequestBuilder();
        }

        public String getVelviRenId() {
            return velvirenId;
        }

        public String getContactId() {
            return contactId;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getCountryCode() {
            return countryCode;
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

        /**
         * Keeps one private copy of each request field. Each setter returns this so calls chain,
         * and a value can be overwritten until build. build can be called more than once, giving
         * separate Request objects with the same values.
         */
        public static class RequestBuilder {
            private String velvirenId;
            private String contactId;
            private String phoneNumber;
            private String firstName;
            private String lastName;
            private String countryCode;
            private String month;
            private String day;
            private String year;

            /**
             * Package-private, so outside this package the builder is reachable only through
             * Request.builder.
             */
            RequestBuilder() {
            }

            public RequestBuilder velvirenId(String velvirenId) {
                this.velvirenId = velvirenId;
                return this;
            }

            public RequestBuilder contactId(String contactId) {
                this.contactId = contactId;
                return this;
            }

            public RequestBuilder phoneNumber(String phoneNumber) {
                this.phoneNumber = phoneNumber;
                return this;
            }

            public RequestBuilder firstName(String firstName) {
                this.firstName = firstName;
                return this;
            }

            public RequestBuilder lastName(String lastName) {
                this.lastName = lastName;
                return this;
            }

            public RequestBuilder countryCode(String countryCode) {
                this.countryCode = countryCode;
                return this;
            }

            public RequestBuilder month(String month) {
                this.month = month;
                return this;
            }

            public RequestBuilder day(String day) {
                this.day = day;
                return this;
            }

            public RequestBuilder year(String year) {
                this.year = year;
                return this;
            }

            /**
             * For example, builder().firstName("A").day("5").build() gives a Request with
             * firstName A, day 5 and the other seven fields null.
             */
            public Request build() {
                return new Request(velvirenId, contactId, phoneNumber, firstName, lastName, countryCode, month, day,
                        year);
            }

            /**
             * Lists every builder field by name in declaration order, printing null for any field
             * not set.
             */
            @Override
            @NonNull
            public String toString() {
                return "com.velviren.app.network.reqres.velviren.EditVelviRen.Request.RequestBuilder(velvirenId="
                        + velvirenId + ", contactId=" + contactId + ", phoneNumber=" + phoneNumber + ", firstName="
                        + firstName + ", lastName=" + lastName + ", countryCode=" + countryCode + ", month=" + month
                        + ", day=" + day + ", year=" + year + ")";
            }
        }
    }

    public static class Response extends BaseResponse {
        /**
         * Filled from the JSON key sms. There is no setter, so it is only read, through
         * getSmsMessage.
         */
        @SerializedName("sms")
        String smsMessage;

        public String getSmsMessage() {
            return smsMessage;
        }
    }
}
