// Stand-in for Tencent's MMKV key-value store, whose native store no JVM can load: the members the
// app calls, kept in the app's SharedPreferences file "mmkv_default".
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import com.th.weather.risingsun.app.ZNApplication

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    companion object {
        const val DEFAULT_NAME = "mmkv_default"

        @JvmStatic
        fun defaultMMKV(): MMKV =
            MMKV(ZNApplication.getContext().getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE))
    }
}
