/*
 * Integer constants named as request and result codes; REQUEST_GROUP_INFO and
 * RESULT_GROUP_USER_DELETED both hold 10.
 */
package com.velviren.app.ui;

public class ActivityCommunicationCode {
    public static final int REQUEST_USER_INFO = 0;
    public static final int REQUEST_EDIT_EVENT = 2;
    public static final int REQUEST_GROUP_INFO = 10;
    public static final int RESULT_GROUP_USER_DELETED = 10;
}
