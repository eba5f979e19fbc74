package com.base.library.core.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date text helpers for the forecast screens.
 */
object DateUtils {

    /** The date that [text] gives in [pattern], or null when it is missing or doesn't match. */
    fun parse(text: String?, pattern: String): Date? = text?.let {
        try {
            SimpleDateFormat(pattern, Locale.CHINA).parse(it)
        } catch (e: Exception) {
            null
        }
    }

    /** [date] written in [pattern]; empty when there is no date. */
    fun dateToStr(date: Date?, pattern: String): String =
        date?.let { SimpleDateFormat(pattern, Locale.CHINA).format(it) } ?: ""

    /** Year, month (1 to 12) and day of [date]. */
    fun splitDate(date: Date?): IntArray {
        val calendar = Calendar.getInstance()
        calendar.time = date!!
        return intArrayOf(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }

    /** The weekday (星期一 … 星期日) of a text that starts with yyyy-MM-dd; empty when it doesn't. */
    fun getWeekday(text: String?): String {
        val date = parse(text?.take(10), "yyyy-MM-dd") ?: return ""
        val calendar = Calendar.getInstance()
        calendar.time = date
        return "星期" + "日一二三四五六"[calendar.get(Calendar.DAY_OF_WEEK) - 1]
    }
}
