package com.th.weather.risingsun.util

import java.util.UUID

object DeviceUtils {

    private const val KEY = "device_id"

    /** One id for this installation: made on first use, then kept in CacheUtils. */
    @JvmStatic
    fun getUniqueDeviceId(): String =
        CacheUtils.getString(KEY).ifEmpty { UUID.randomUUID().toString().also { CacheUtils.put(KEY, it) } }
}
