/*
 * Pins the calendar helpers to known answers: lunar month and day names for fixed Gregorian dates,
 * AQI level names at each band edge together with their colour resources, and date parsing,
 * splitting, formatting and weekday names.
 */
package com.base.library.core.utils

import com.th.weather.risingsun.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalendarHelpersTest {

    @Test
    fun lunarNamesOfKnownDays() {
        // New Year's days, a leap month, mid-autumn and a year that ended on its 29th day.
        assertArrayEquals(arrayOf("正月", "初一"), LunarUtils.convert(2024, 2, 10))
        assertArrayEquals(arrayOf("正月", "初一"), LunarUtils.convert(2023, 1, 22))
        assertArrayEquals(arrayOf("闰二月", "初一"), LunarUtils.convert(2023, 3, 22))
        assertArrayEquals(arrayOf("八月", "十五"), LunarUtils.convert(2024, 9, 17))
        assertArrayEquals(arrayOf("腊月", "廿九"), LunarUtils.convert(2025, 1, 28))
        assertArrayEquals(arrayOf("冬月", "二十"), LunarUtils.convert(2024, 12, 20))
    }

    @Test
    fun aqiBandEdges() {
        // Each band is inclusive at both ends, so every upper edge and the value just above it are
        // checked; for example, 50 gives 优 and 51 gives 良.
        val edges = listOf(0 to "优", 50 to "优", 51 to "良", 100 to "良", 101 to "轻度污染", 150 to "轻度污染",
            151 to "中度污染", 200 to "中度污染", 201 to "重度污染", 300 to "重度污染", 301 to "严重污染")
        edges.forEach { (aqi, level) -> assertEquals("aqi $aqi", level, AqiLevels.getLevel(aqi)) }
        assertEquals(R.color.aqi_good, ResourceMapper.toResId(AqiLevels.getLevel(51)))
        assertEquals(R.color.aqi_severe, ResourceMapper.toResId(AqiLevels.getLevel(301)))
    }

    @Test
    fun datesSplitAndWeekdays() {
        val date = DateUtils.parse("2024-02-10 07:05:00", "yyyy-MM-dd HH:mm:ss")
        // splitDate gives the month as 1 to 12, so February is 2 and not the Calendar's zero-based
        // 1.
        assertArrayEquals(intArrayOf(2024, 2, 10), DateUtils.splitDate(date))
        assertEquals("07:05", DateUtils.dateToStr(date, "HH:mm"))
        // getWeekday accepts the date with or without a time part.
        assertEquals("星期六", DateUtils.getWeekday("2024-02-10 07:05:00"))
        assertEquals("星期日", DateUtils.getWeekday("2024-02-11"))
        // An unparsable date formats to an empty string instead of throwing.
        assertEquals("", DateUtils.dateToStr(DateUtils.parse("bad", "yyyy-MM-dd"), "HH:mm"))
    }
}
