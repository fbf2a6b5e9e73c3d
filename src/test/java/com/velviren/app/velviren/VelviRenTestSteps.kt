package com.velviren.app.velviren

import android.app.Activity
import android.os.Looper
import com.velviren.app.UserManager
import com.velviren.app.newPhone
import com.velviren.app.start
import com.velviren.app.ui.sources.SourceUtils
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** A fresh user on the server, stored as RegistrationPresenter stores it after /register. */
fun loginNewUser(server: StubServer, first: String = "Ann", last: String = "Lee"): StubServer.User {
    val user = server.createUser(first, last, "1", newPhone(), "1990", "4", "2")
    UserManager.setSerialId()
    UserManager.setUserId(user.userid)
    UserManager.setUserCode(user.usercode)
    // As App.onCreate does for a logged-in user.
    SourceUtils.reloadEverMinders(emptyList())
    return user
}

/** Starts the activity the previous screen fired, as the system would. */
fun <T : Activity> startNext(from: Activity, type: Class<T>): T {
    return start(shadowOf(from).nextStartedActivity, type)
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()
