package com.th.weather.risingsun.api

/**
 * The backend's answer envelope: code 200 means success, message tells why not, data is the payload.
 */
class ZNApiResult<T> {
    var code: Int = 0
    var message: String? = null
    var data: T? = null
}
