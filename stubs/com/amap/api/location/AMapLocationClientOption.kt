// Stand-in for the AMap location SDK (a device service): the request settings the app sets. The
// stand-in client has one source (AMapLocationClient), so the settings change nothing.
package com.amap.api.location

class AMapLocationClientOption {
    enum class AMapLocationMode { Hight_Accuracy }

    fun setLocationMode(mode: AMapLocationMode) = this
    fun setOnceLocation(once: Boolean) = this
    fun setOnceLocationLatest(latest: Boolean) = this
    fun setNeedAddress(need: Boolean) = this
    fun setHttpTimeOut(millis: Long) = this
}
