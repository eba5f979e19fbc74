// Stand-in for the AMap location SDK (a device service): receives location results.
package com.amap.api.location

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
