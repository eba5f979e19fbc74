package com.base.lib.common.config

import com.th.weather.risingsun.util.CacheUtils

/** The flag of the "mine" tab's checkbox, kept in CacheUtils. */
class NetworkUtils private constructor() {

    var isChecked: Boolean
        get() = CacheUtils.getBoolean(KEY)
        set(value) = CacheUtils.put(KEY, value)

    companion object {
        private const val KEY = "network_checked"
        private val instance = NetworkUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
