/*
 * Mirrors one daily forecast response: a list of days inside a forecastsDaily object, with every
 * level nullable.
 */
package com.th.weather.risingsun.bean.weather

import java.io.Serializable

/** 和风的天气数据：逐日预报 */
class ZNDataBean : Serializable {
    var forecastsDaily: ForecastsDaily? = null

    class ForecastsDaily : Serializable {
        var dailyForecasts: List<DailyForecast>? = null
    }

    /** 一天：date 为 yyyy-MM-dd */
    class DailyForecast : Serializable {
        var date: String? = null
        var textDay: String? = null
        /**
         * Temperatures stay as text, so a caller must parse them before comparing.
         */
        var tempMax: String? = null
        var tempMin: String? = null
    }
}
