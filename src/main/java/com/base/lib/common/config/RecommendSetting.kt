package com.base.lib.common.config

import com.th.weather.risingsun.util.CacheUtils

/** The "mine" tab's 个性化推荐 (personalised recommendation) checkbox, kept in CacheUtils. */
class RecommendSetting private constructor() {

    var isChecked: Boolean
        get() = CacheUtils.getBoolean(KEY)
        set(value) = CacheUtils.put(KEY, value)

    companion object {
        private const val KEY = "network_checked"
        private val instance = RecommendSetting()

        @JvmStatic
        fun getInstance() = instance
    }
}
