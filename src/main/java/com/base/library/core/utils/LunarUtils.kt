package com.base.library.core.utils

import android.icu.util.ChineseCalendar
import android.icu.util.GregorianCalendar

/**
 * Gregorian to Chinese lunar calendar, through the platform's ICU calendar.
 */
object LunarUtils {

    private val MONTHS = arrayOf("正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊")
    private val TENS = arrayOf("初", "十", "廿", "三")
    private val UNITS = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十")

    /** The lunar month's name (正月 … 腊月, 闰 before a leap month) and day's name (初一 … 三十). */
    fun convert(year: Int, month: Int, day: Int): Array<String> {
        val lunar = ChineseCalendar()
        lunar.timeInMillis = GregorianCalendar(year, month - 1, day, 12, 0).timeInMillis
        val leap = if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) "闰" else ""
        val monthName = leap + MONTHS[lunar.get(ChineseCalendar.MONTH)] + "月"
        val d = lunar.get(ChineseCalendar.DAY_OF_MONTH)
        val dayName = when (d) {
            10 -> "初十"
            20 -> "二十"
            30 -> "三十"
            else -> TENS[d / 10] + UNITS[d % 10 - 1]
        }
        return arrayOf(monthName, dayName)
    }
}
