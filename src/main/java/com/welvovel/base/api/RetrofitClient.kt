package com.welvovel.base.api

import com.welvovel.base.AppConfig
import com.welvovel.base.BaseApp
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * The server address: the one setting, read from the system property api.base_url.
     */
    val BASE_URL: String = System.getProperty("api.base_url", "http://127.0.0.1:8800/")

    val apiService: ApiService by lazy {
        // Every request names the device and, once logged in, the user.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder().header("device-id", BaseApp.deviceid)
            // The user is read from storage on each request, so a login or logout applies to the
            // next call without rebuilding the client.
            AppConfig.getUserInfo()?.let { request.header("user-id", it.info.id) }
            chain.proceed(request.build())
        }.build()
        // Retrofit rejects a base URL whose path does not end in "/".
        Retrofit.Builder().baseUrl(BASE_URL).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(ApiService::class.java)
    }
}
