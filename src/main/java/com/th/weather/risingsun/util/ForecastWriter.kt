package com.th.weather.risingsun.util

import android.util.Log

/** Debug log of the app. */
object ForecastWriter {

    @JvmStatic
    fun log(message: String) {
        Log.d("ForecastWriter", message)
    }
}
