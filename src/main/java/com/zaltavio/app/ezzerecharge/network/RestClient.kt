/*
 * Builds Retrofit ApiService instances over one shared OkHttp client. The authenticated variant
 * adds a bearer-token header to every request. Callbacks are posted to the main looper, so
 * Callback methods run on the UI thread.
 */
package com.zaltavio.app.ezzerecharge.network

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RestClient {

    private val client = OkHttpClient()

    fun getRestAdapter(host: String?): ApiService = create(host, client)

    fun getRestAuthenticatedAdapter(token: String): ApiService = create(null, client.newBuilder()
        .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer $token").build()) }
        .build())

    private fun create(host: String?, client: OkHttpClient): ApiService = Retrofit.Builder()
        .baseUrl((System.getProperty("recharge.backend")?.trimEnd('/') ?: "https://" + (host ?: NetworkContants.DOMAIN_URL)) + "/")
        .client(client)
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
