// Stand-in for Appsee session analytics (com.appsee), not served here: records the session start in android.util.Log.
package com.appsee;

import android.util.Log;

public class Appsee {
    public static void start() {
        Log.i("Appsee", "session started");
    }
}
