/*
 * Holds one weather response: daily forecasts, current conditions, air quality and living indexes.
 * Every part is nullable, and each class is Serializable so the whole response can be passed in a
 * Bundle or Intent.
 */
package com.th.weather.risingsun.bean.weather

import java.io.Serializable

/**
 * 墨迹的天气数据：逐日预报（从昨天起），实况，空气质量，生活指数（按日期分组）
 */
class MojiDataBean : Serializable {
    var forecast: List<MojiForecastBean>? = null
    var condition: MojiConditionBean? = null
    var aqi: MojiAqiBean? = null
    /**
     * Each key is a date string and maps to that date's list of indexes.
     */
    var liveIndex: Map<String, List<MojiLiveIndexBean>>? = null
}

/** 实况：时间为 yyyy-MM-dd HH:mm:ss */
class MojiConditionBean : Serializable {
    var condition: String? = null
    var conditionId: String? = null
    var temp: String? = null
    var humidity: String? = null
    var windDir: String? = null
    var windLevel: String? = null
    var uvi: String? = null
    var sunRise: String? = null
    var sunSet: String? = null
    var updatetime: String? = null
}

/** 空气质量指数 */
class MojiAqiBean : Serializable {
    /**
     * The AQI is kept as text, and readers parse it with toIntOrNull. A value that is not a number
     * counts as missing.
     */
    var value: String? = null
    var pubtime: String? = null
}
