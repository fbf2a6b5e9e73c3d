/*
 * Creates a Retrofit implementation of the given service interface for one base URL. Gson converts
 * request and response bodies, and RxJava2 call adapters let service methods return Rx types. Each
 * instance builds its own OkHttpClient with default settings.
 */
package com.velviren.app.network.http

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class HttpClient<T>(baseUrl: String, service: Class<T>) {
    val clientApi: T

    init {
        clientApi = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callFactory(
                    OkHttpClient.Builder()
                        .build()
                )
                .build()
                .create<T>(service)
    }

    companion object {
        private const val TIMEOUT = 60
    }
}
