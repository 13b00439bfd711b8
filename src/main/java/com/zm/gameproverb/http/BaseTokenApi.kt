package com.zm.gameproverb.http

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object BaseTokenApi {

    private val client = OkHttpClient()

    fun getInstance() = this

    /** The system property api.base.url, when set, stands in place of baseUrl. */
    fun <T> getApi(cls: Class<T>, baseUrl: String): T = Retrofit.Builder()
        .baseUrl(System.getProperty("api.base.url") ?: baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(cls)
}
