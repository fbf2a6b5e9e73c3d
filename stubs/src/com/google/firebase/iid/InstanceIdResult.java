// Stand-in for Firebase Instance ID (com.google.firebase.iid), not served here: the token an instance id lookup yields.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
