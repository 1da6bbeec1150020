/*
 * Provides one shared OkHttpClient for downloads. It is built on the first read of downloadClient
 * and reused after that.
 */
package com.peltania.phone

import java.net.Proxy
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

object OkHttpClientProvider {

    val downloadClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .proxy(Proxy.NO_PROXY)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .callTimeout(180, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .followRedirects(true)
            .followSslRedirects(true)
            .build()
    }
}
