package com.base.lib.common.util

import com.th.weather.risingsun.util.CacheUtils

/** The saved permission-request state, under CacheUtils' "permission" key (a time, 0 when unset). */
object PermissionState {

    /** Starts the permission state afresh, as logging out does. */
    @JvmStatic
    fun initData() {
        CacheUtils.put("permission", 0L)
    }
}
