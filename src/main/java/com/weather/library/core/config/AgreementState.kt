package com.weather.library.core.config

import com.th.weather.risingsun.util.CacheUtils

/** Whether the user has accepted the first-run agreement (CacheUtils' "agreement_agreed"). */
object AgreementState {

    fun isAgreed(): Boolean = CacheUtils.getBoolean("agreement_agreed")

    fun setAgreed(agreed: Boolean) {
        CacheUtils.put("agreement_agreed", agreed)
    }
}
