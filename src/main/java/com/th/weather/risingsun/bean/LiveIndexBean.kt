package com.th.weather.risingsun.bean

import java.io.Serializable

/**
 * One living index as the index lists show it: name, status, icon, background colour and description.
 */
data class LiveIndexBean(
    var name: String?,
    var status: String?,
    var iconRes: Int,
    var colorRes: Int,
    var desc: String?
) : Serializable
