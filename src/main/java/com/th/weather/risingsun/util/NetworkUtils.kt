package com.th.weather.risingsun.util

import android.content.Context
import android.net.ConnectivityManager
import com.th.weather.risingsun.app.ZNApplication
import com.th.weather.risingsun.bean.WGResultData

object NetworkUtils {

    /** True when the device has a connected network. */
    @JvmStatic
    @JvmOverloads
    fun isNetworkAvailable(context: Context = ZNApplication.getContext()): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        @Suppress("DEPRECATION")
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /** Runs a request; an exception it throws becomes WGResultData.Error. */
    suspend fun <T> safeCall(call: suspend () -> WGResultData<T>): WGResultData<T> =
        try {
            call()
        } catch (e: Exception) {
            WGResultData.Error(e)
        }
}
