package com.th.weather.risingsun.api

import AppHolder.base.core.common.ext.CookieJarHolder
import com.th.weather.risingsun.R
import com.th.weather.risingsun.app.ZNApplication
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The app's one API client: ApiClient(1).getApi() is the backend's Retrofit service. The base URL is
 * the string resource api_base_url; cookies are kept in CookieJarHolder's cookie jar.
 */
class ApiClient(val type: Int) {

    fun getApi(): ZNApiService = service

    companion object {
        private val service: ZNApiService by lazy {
            val client = OkHttpClient.Builder()
                .cookieJar(CookieJarHolder.cookieJar)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
            Retrofit.Builder()
                .baseUrl(ZNApplication.getContext().getString(R.string.api_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ZNApiService::class.java)
        }
    }
}
