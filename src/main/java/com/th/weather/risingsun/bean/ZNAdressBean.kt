package com.th.weather.risingsun.bean

import java.io.Serializable

/**
 * A province, city or district of the bundled city data, as the level-by-level list shows it.
 */
class ZNAdressBean(var name: String? = null, var code: String? = null, var nickname: String? = null) : Serializable
