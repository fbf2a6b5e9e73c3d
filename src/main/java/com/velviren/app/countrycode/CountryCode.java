/*
 * Pairs a country name with its code; both are final, set once by the constructor.
 */
package com.velviren.app.countrycode;

public class CountryCode {
    final String name;
    public final String code;

    public String getCode() {
        return code;
    }

    public CountryCode(final String name,
                       final String code) {
        this.name = name;
        this.code = code;
    }
}
