package com.th.weather.risingsun.util

import android.util.Log

/** Debug log of the app. */
object LogUtils {

    @JvmStatic
    fun log(message: String) {
        Log.d("LogUtils", message)
    }
}
