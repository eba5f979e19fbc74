/*
 * Holds one forecast day and sorts days by their date string.
 */
package com.th.weather.risingsun.bean.weather

import java.io.Serializable

/**
 * 一天的预报：predictDate 为 yyyy-MM-dd，sunrise/sunset 为 yyyy-MM-dd HH:mm:ss；按日期排序。
 * selected 标记列表里选中的那一天。
 */
class MojiForecastBean : Serializable, Comparable<MojiForecastBean> {
    var predictDate: String? = null
    var conditionDay: String? = null
    var conditionIdDay: String? = null
    var conditionNight: String? = null
    var conditionIdNight: String? = null
    var tempDay: String? = null
    var tempNight: String? = null
    var windDirDay: String? = null
    var windLevelDay: String? = null
    var humidity: String? = null
    var sunrise: String? = null
    var sunset: String? = null
    var moonphase: String? = null
    var selected: Boolean = false

    /**
     * Compares the yyyy-MM-dd text directly, which orders days by time. A null date becomes the
     * empty string, so it sorts before any dated day.
     */
    override fun compareTo(other: MojiForecastBean): Int = (predictDate ?: "").compareTo(other.predictDate ?: "")
}
