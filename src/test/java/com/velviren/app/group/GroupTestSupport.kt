package com.velviren.app.group

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velviren.app.UserManager
import com.velviren.app.newPhone
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import stubs.server.StubServer

/** Creates a user on the server and, unless told otherwise, stores it as the app does after registration. */
fun newUser(first: String, phone: String = newPhone(), login: Boolean = true): StubServer.User {
    val user = StubServer.start().createUser(first, "Tester", "1", phone, "1990", "5", "17")
    if (login) {
        UserManager.setSerialId()
        UserManager.setUserId(user.userid)
        UserManager.setUserCode(user.usercode)
    }
    return user
}

private val http = OkHttpClient()

/** Test set-up: calls the stand-in server as [user] and gives its JSON reply (a POST when [body] is given). */
fun api(user: StubServer.User, path: String, vararg query: Pair<String, String>, body: String? = null): JsonObject {
    val url = HttpUrl.parse("https://api.example:3001/$path")!!.newBuilder()
            .addQueryParameter("userid", user.userid).addQueryParameter("usercode", user.usercode)
    query.forEach { url.addQueryParameter(it.first, it.second) }
    val request = Request.Builder().url(url.build())
    if (body != null) request.post(RequestBody.create(MediaType.parse("application/json"), body))
    http.newCall(request.build()).execute().use { return JsonParser().parse(it.body()!!.string()).asJsonObject }
}

/** The first shown view under [root] whose text is [text]. */
fun View.findText(text: String): TextView? {
    if (this is TextView && this.text.toString() == text && isShown) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).findText(text)?.let { return it }
    return null
}

/** The list row (a RecyclerView's child) that holds this view. */
fun View.row(): View = if (parent is android.support.v7.widget.RecyclerView) this else (parent as View).row()
