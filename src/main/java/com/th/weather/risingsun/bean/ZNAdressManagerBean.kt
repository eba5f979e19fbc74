package com.th.weather.risingsun.bean

import java.io.Serializable

/**
 * A place as the city lists show it and as the saved-city list ("city_manager") keeps it.
 * district is "" for a city or a province; pinyin is the initial the letter list groups by.
 */
class ZNAdressManagerBean(var city: String? = null, var code: String? = null) : Serializable {
    var province: String? = null
    var district: String = ""
    var cityId: Int = 0
    var pinyin: String? = null
    var isDefault = false
    var isLocation = false
    var isCurrentShow = false
    var type: Int = 0
    var iconId: Int = 0
    var weatherRange: String? = null
}
