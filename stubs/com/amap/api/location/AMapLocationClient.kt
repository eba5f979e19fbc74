// Stand-in for the AMap location SDK (a device service). This machine has no positioning: the fix
// is the system property weather.location, "province,city,district,adCode" (for example
// -Dweather.location=广东省,广州市,天河区,440106); without it startLocation reports an error.
package com.amap.api.location

import android.content.Context
import android.os.Handler
import android.os.Looper

class AMapLocationClient(context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption) {
    }

    /** Reports the fix to the listener on the main looper, as the device would after a moment. */
    fun startLocation() {
        val setting = System.getProperty(PROPERTY)
        val location = if (setting.isNullOrBlank()) {
            AMapLocation(ERROR_NO_LOCATION, "未设置位置（系统属性 $PROPERTY）")
        } else {
            val f = setting.split(",").map { it.trim() } + listOf("", "", "", "")
            AMapLocation(0, "success", f[0], f[1], f[2], f[3])
        }
        handler.post { listener?.onLocationChanged(location) }
    }

    fun stopLocation() {
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        const val PROPERTY = "weather.location"
        const val ERROR_NO_LOCATION = 12
    }
}
