package com.th.weather.risingsun.bean

/**
 * A location found from the network address: the weather city id.
 */
class ZNIpCityBean(var cid: Int = 0)
