package com.th.weather.risingsun.bean

/**
 * The last location result: state 1 with the place, 0 when locating failed.
 */
class ZNCityBean {
    var state: Int? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var code: String? = null
}
