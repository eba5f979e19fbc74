// Stand-in for the AMap location SDK (a device service): a location result.
package com.amap.api.location

/** errorCode 0 is a fix with its place; any other code is a failure told by errorInfo. */
class AMapLocation(
    val errorCode: Int,
    val errorInfo: String = "",
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val adCode: String = ""
)
