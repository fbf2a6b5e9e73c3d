/*
 * Holds fixed constants for the server: its base address, API version and client version.
 */
package com.velviren.app.network;

public class Config {

    public static final String BASE_URL = "https://api-server.example:3001/";

    public static final String apiVersion = "0.1.0";
    public static final String clientVersion = "1.2.3 a";
}
