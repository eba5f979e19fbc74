package com.base.library.core.utils

import com.th.weather.risingsun.R

/**
 * Resources by AQI level name (AqiLevels.getLevel).
 */
object ResourceMapper {

    /** The background colour of an AQI level. */
    fun toResId(level: String?): Int = when (level) {
        "优" -> R.color.aqi_excellent
        "良" -> R.color.aqi_good
        "轻度污染" -> R.color.aqi_light
        "中度污染" -> R.color.aqi_moderate
        "重度污染" -> R.color.aqi_heavy
        else -> R.color.aqi_severe
    }
}
