/*
 * Makes Glide fetch GlideUrl images as InputStreams through an OkHttp client built with default
 * settings. All other Glide options stay unchanged, since applyOptions does nothing.
 */
package com.velviren.app

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.GlideModule
import okhttp3.OkHttpClient
import java.io.InputStream

class OkHttpGlideModule : GlideModule {

    override fun registerComponents(context: Context?, glide: Glide) {
        val client = OkHttpClient.Builder().build()
        glide.register(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
    }

    override fun applyOptions(context: Context?, builder: GlideBuilder?) {

    }
}
