/*
 * Stores and reads values in one private SharedPreferences file, looked up from the application
 * context each time prefs is read. put picks the typed setter by the value's runtime type and
 * falls back to toString, so any other type comes back only through getString.
 */
package com.th.weather.risingsun.util

import android.content.Context
import android.content.SharedPreferences
import com.th.weather.risingsun.app.ZNApplication

/**
 * The app's key-value store (SharedPreferences).
 */
object CacheUtils {

    private val prefs: SharedPreferences
        get() = ZNApplication.getContext().getSharedPreferences("weather_cache", Context.MODE_PRIVATE)

    @JvmStatic
    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            // A null value deletes the key, after which getString gives "" and getBoolean false.
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    @JvmStatic
    fun getString(key: String): String = prefs.getString(key, null) ?: ""

    @JvmStatic
    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)
}
