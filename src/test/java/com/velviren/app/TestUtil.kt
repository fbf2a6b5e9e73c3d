package com.velviren.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlin.random.Random

/** Runs the main looper until the condition holds: the app's network calls answer on other threads. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** Runs on the main thread, for half a second, what the finished test's background work posts. */
fun settleLateWork() = repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

/** Errors that reached RxJava's global handler (a crash on a device) while [block] ran. */
fun unhandledErrors(block: () -> Unit): List<Throwable> {
    val errors = mutableListOf<Throwable>()
    RxJavaPlugins.setErrorHandler { errors += it }
    try { block() } finally { RxJavaPlugins.setErrorHandler(null) }
    return errors
}

/** A US number no other test uses. */
fun newPhone() = "2" + Random.nextLong(100_000_000, 999_999_999)

/** Setup through the app's own API client: waits for the reply on the main thread. */
fun <T : Any> await(single: Single<T>): T {
    var result: T? = null
    var error: Throwable? = null
    single.subscribe({ result = it }, { error = it })
    waitFor("the server") { result != null || error != null }
    error?.let { throw it }
    return result!!
}

/** Starts [cls] with the intent the previous screen fired, as the system would. */
fun <A : Activity> start(intent: Intent, cls: Class<A>): A {
    assertEquals(cls.name, intent.component!!.className)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Taps the item with this title in the popup menu shown last (RxPopup). */
fun clickPopupItem(title: String) {
    val list = findList(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)
    val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
    list.performItemClick(null, position, list.adapter.getItemId(position))
}

private fun findList(view: View): AbsListView = view as? AbsListView
    ?: (0 until (view as ViewGroup).childCount).asSequence().mapNotNull { runCatching { findList(view.getChildAt(it)) }.getOrNull() }.first()

/** Picks a picture the way a person does: the photo popup's "From Gallery", then the gallery's answer: a small PNG (or, not [readable], one that can't be opened). */
fun pickPicture(activity: Activity, photoButton: View, readable: Boolean = true) {
    photoButton.performClick()
    clickPopupItem("From Gallery")
    val gallery = shadowOf(activity).nextStartedActivityForResult
    val uri = Uri.parse("content://gallery.example/images/" + Random.nextInt(1_000_000))
    val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    if (readable) shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(png) }
    shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(uri))
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
}
