// Stand-in for the AMap location SDK (a device service): the request settings the app sets.
package com.amap.api.location

class AMapLocationClientOption {
    enum class AMapLocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    private var mode = AMapLocationMode.Hight_Accuracy
    private var once = false
    private var onceLatest = false
    private var needAddress = true
    private var timeout = 30000L

    fun setLocationMode(mode: AMapLocationMode) = apply { this.mode = mode }
    fun setOnceLocation(once: Boolean) = apply { this.once = once }
    fun setOnceLocationLatest(latest: Boolean) = apply { onceLatest = latest }
    fun setNeedAddress(need: Boolean) = apply { needAddress = need }
    fun setHttpTimeOut(millis: Long) = apply { timeout = millis }
}
