// Stand-in for the Fabric SDK (io.fabric.sdk.android), not served here: starts the crash-report kits, logging through android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    public static void with(Context context, Crashlytics... kits) {
        Log.i("Fabric", "started " + kits.length + " kit(s) for " + context.getPackageName());
    }
}
