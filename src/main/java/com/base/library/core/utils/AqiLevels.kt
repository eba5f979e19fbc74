package com.base.library.core.utils

import com.th.weather.risingsun.R

/**
 * Weather icons by condition code, AQI levels and moon phase names.
 */
object AqiLevels {

    /**
     * The icon of a condition by the national weather phenomenon code (0 晴, 1 多云, 2 阴, 3 阵雨,
     * 4-5 雷阵雨, 6 雨夹雪, 7-12 and 21-25 雨, 13-17 and 26-28 雪, 18 雾, 19 冻雨, 20 and 29-31
     * 沙尘, 53 霾), which the weather answer's condition ids use.
     */
    fun getIcon(conditionId: Int): Int = when (conditionId) {
        0 -> R.mipmap.weather_sunny
        1 -> R.mipmap.weather_cloudy
        2 -> R.mipmap.weather_overcast
        3 -> R.mipmap.weather_shower
        4, 5 -> R.mipmap.weather_thunder
        6, 19 -> R.mipmap.weather_sleet
        7, 8, 21, 22 -> R.mipmap.weather_rain
        9, 10, 11, 12, 23, 24, 25 -> R.mipmap.weather_heavy_rain
        13, 14, 15, 16, 17, 26, 27, 28 -> R.mipmap.weather_snow
        18, 32, 49, 57, 58 -> R.mipmap.weather_fog
        20, 29, 30, 31 -> R.mipmap.weather_sand
        53, 54, 55, 56 -> R.mipmap.weather_haze
        else -> R.mipmap.weather_cloudy
    }

    /** A saved city's icon when its weather came from the moji provider (condition codes). */
    fun getIconType1(iconId: Int): Int = getIcon(iconId)

    /** A saved city's icon when its weather came from the hf provider (its 100-999 icon codes). */
    fun getIconType2(iconId: Int): Int = when (iconId) {
        100, 150 -> R.mipmap.weather_sunny
        101, 102, 103, 151, 152, 153 -> R.mipmap.weather_cloudy
        104 -> R.mipmap.weather_overcast
        300, 301, 350, 351 -> R.mipmap.weather_shower
        302, 303, 304 -> R.mipmap.weather_thunder
        307, 308, 310, 311, 312, 316, 317, 318 -> R.mipmap.weather_heavy_rain
        in 300..399 -> R.mipmap.weather_rain
        313, 404, 405, 406, 456 -> R.mipmap.weather_sleet
        in 400..499 -> R.mipmap.weather_snow
        502, 511, 512, 513 -> R.mipmap.weather_haze
        in 503..508 -> R.mipmap.weather_sand
        in 500..515 -> R.mipmap.weather_fog
        else -> R.mipmap.weather_cloudy
    }

    /** The level's name of an AQI value by the national bands 0-50, 51-100, 101-150, 151-200, 201-300, 301+. */
    fun getLevel(aqi: Int): String = when {
        aqi <= 50 -> "优"
        aqi <= 100 -> "良"
        aqi <= 150 -> "轻度污染"
        aqi <= 200 -> "中度污染"
        aqi <= 300 -> "重度污染"
        else -> "严重污染"
    }

    private val MOON_PHASES = arrayOf("新月", "蛾眉月", "上弦月", "盈凸月", "满月", "亏凸月", "下弦月", "残月")

    /** The name of a moon phase numbered 0 (new moon) to 7 (waning crescent); other text is shown as it is. */
    fun moonPhaseName(moonphase: String): String = moonphase.toIntOrNull()?.let { MOON_PHASES.getOrNull(it) } ?: moonphase
}
