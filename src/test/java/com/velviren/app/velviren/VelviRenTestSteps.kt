package com.velviren.app.velviren

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.widget.AbsListView
import android.view.View
import android.view.ViewGroup
import com.velviren.app.UserManager
import com.velviren.app.ui.sources.SourceUtils
import com.velviren.app.waitFor
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Random

private val random = Random()

/** A US number no other test uses. */
fun newPhone() = "2" + (100_000_000 + random.nextInt(899_999_999))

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

/** Setup through the app's own API client: waits for the reply on the main thread. */
fun <T : Any> await(single: Single<T>): T {
    var result: T? = null
    var error: Throwable? = null
    single.subscribe({ result = it }, { error = it })
    waitFor("the server") { result != null || error != null }
    error?.let { throw it }
    return result!!
}

/** Starts the activity the previous screen fired, as the system would. */
fun <T : Activity> startNext(from: Activity, type: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Taps the item with this title in the popup menu shown last (RxPopup). */
fun clickPopupItem(title: String) {
    val list = findList(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)
    val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
    list.performItemClick(null, position, list.adapter.getItemId(position))
}

private fun findList(view: View): AbsListView = view as? AbsListView
    ?: (0 until (view as ViewGroup).childCount).asSequence().mapNotNull { runCatching { findList(view.getChildAt(it)) }.getOrNull() }.first()

/** Picks a picture the way a person does: the photo popup's "From Gallery", then the gallery's answer. */
fun pickGalleryPicture(activity: Activity, photoButton: View) {
    photoButton.performClick()
    clickPopupItem("From Gallery")
    val chooser = shadowOf(activity).nextStartedActivityForResult
    val uri = Uri.parse("content://gallery.example/images/" + random.nextInt(1_000_000))
    val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(png) }
    shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(uri))
}
