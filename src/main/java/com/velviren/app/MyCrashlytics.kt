/*
 * Sends log lines and exceptions both to Logcat and to Crashlytics. Fabric is registered on the
 * object's first use, so that first use must come after App.instance is assigned.
 */
package com.velviren.app

import android.util.Log
import io.fabric.sdk.android.Fabric

object MyCrashlytics {
    init {
        Fabric.with(App.instance, com.crashlytics.android.Crashlytics())
    }

    fun log(message: String) {
        Log.e("asdf", "MyCrashlytics.log: $message")
        com.crashlytics.android.Crashlytics.log(message)
    }

    fun logException(throwable: Throwable) {
        Log.e("asdf", "MyCrashlytics.logException: $throwable")
        com.crashlytics.android.Crashlytics.logException(throwable)
    }

    // inlined so that stack frame 3 is the caller of logMethod
    private inline fun callingMethod(obj: Any): String {
        val method = Thread.currentThread().stackTrace[3].methodName
        return "${obj::class.java.simpleName}.$method"
    }

    fun logMethod(obj: Any) {
        // When called from App.onCreate, this records "App.onCreate" followed by the app object's
        // hash code.
        log("${callingMethod(obj)} ${obj.hashCode()}")
    }
}
