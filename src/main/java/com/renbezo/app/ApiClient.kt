package com.renbezo.app

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Retrofit rejects a base URL that does not end with a slash.
     */
    private const val BASE_URL = "https://api.tunnelservice.example/"

    /**
     * The system property renbezo.api.url replaces BASE_URL when set (runs and tests point it at
     * this machine). It is read once, at the first call.
     */
    val baseUrl: String = System.getProperty("renbezo.api.url") ?: BASE_URL

    /**
     * Connecting may take 20 seconds; each read or write may stall 30 seconds before the call
     * fails.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    val service: ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
