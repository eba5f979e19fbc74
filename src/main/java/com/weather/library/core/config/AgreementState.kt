package com.weather.library.core.config

import com.th.weather.risingsun.util.CacheUtils

/** Whether the user has accepted the first-run agreement (CacheUtils' "is_login", which logging out clears). */
object AgreementState {

    fun isAgreed(): Boolean = CacheUtils.getBoolean("is_login")

    fun setAgreed(agreed: Boolean) {
        CacheUtils.put("is_login", agreed)
    }
}
