/*
 * Sets up the application process once at start. It stores the singleton instance, starts crash
 * and ANR reporting, and initializes Joda time and Realm. It clears the local database when the
 * stored version marker differs, reloads the data sources for a signed-in user, and registers
 * Branch and the activity-result helper. The order matters because later singletons read
 * App.instance during their own initialization.
 */
package com.velviren.app

import android.os.Build
import android.support.multidex.MultiDexApplication
import android.util.Log
import com.velviren.app.countrycode.CountryCodeManager
import com.velviren.app.ui.sources.EventSource
import com.velviren.app.ui.sources.VelviRenSource
import com.velviren.app.ui.sources.GroupSource
import com.github.anrwatchdog.ANRWatchDog
import io.branch.referral.Branch
import io.realm.Realm
import io.realm.RealmConfiguration
import net.danlew.android.joda.JodaTimeAndroid
import rx_activity_result2.RxActivityResult

class App : MultiDexApplication() {
    companion object {
        lateinit var instance: App
            private set
    }

    override fun onCreate() {
        super.onCreate()
        // This must come before every other step, because MyCrashlytics and MyPreferences read
        // App.instance when they are first touched.
        instance = this

        MyCrashlytics.logMethod(this)
        MyCrashlytics.log("phone manufacturer: ${Build.MANUFACTURER}, model: ${Build.MODEL}")

        ANRWatchDog().setANRListener {
            MyCrashlytics.logException(it)
        }.start()

        Log.e("asdf", "CountryCodeManager: $CountryCodeManager")
        JodaTimeAndroid.init(this)

        Realm.init(this)
        val configuration = RealmConfiguration.Builder()
                .name("velviren.realm")
                .build()

        // On a fresh install the stored version is empty, so this branch runs then too. Resetting
        // contactsHashCode to -1 matches that preference's default.
        if (MyPreferences.version != "1.2.3") {
            // change version to clear cache during update

            // delete realm
            Realm.deleteRealm(configuration)

            // update version
            MyPreferences.version = "1.2.3"
            MyPreferences.contactsHashCode = -1
        }

        Realm.setDefaultConfiguration(configuration)

        if (UserManager.isUserLogin()) {
            EventSource.reload()
            VelviRenSource.reload()
            GroupSource.reload()
        }

        // Branch logging
        Branch.enableLogging()

        // Branch object initialization
        Branch.getAutoInstance(this)

        RxActivityResult.register(this)
    }
}
