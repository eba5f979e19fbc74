/*
 * Subclasses turn forecast days into series through toSeries, and setData stores them and redraws.
 * onDraw scales every series against one shared minimum and range, so all lines share one vertical
 * scale, with an 8dp margin on every side.
 */
package com.th.weather.risingsun.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.th.weather.risingsun.bean.weather.MojiForecastBean

/**
 * Draws one line a series over the days, evenly spread across the width, with a dot on each day.
 */
abstract class LineChartView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** Each series' values, one a day, and its colour. */
    var series: List<Pair<FloatArray, Int>> = emptyList()
        private set

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    abstract fun toSeries(days: List<MojiForecastBean>): List<Pair<FloatArray, Int>>

    fun setData(days: List<MojiForecastBean>) {
        series = toSeries(days)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val values = series.flatMap { it.first.asIterable() }
        if (values.isEmpty()) return
        val min = values.minOrNull()!!
        // When all values are equal the range would be zero; 1 is used instead, so every point
        // lands on the bottom line rather than dividing by zero.
        val range = (values.maxOrNull()!! - min).takeIf { it > 0 } ?: 1f
        val pad = 8 * resources.displayMetrics.density
        val h = height - 2 * pad
        series.forEach { (points, color) ->
            linePaint.color = color
            dotPaint.color = color
            // With a single day the step is 0, and the one dot is drawn at the left margin.
            val step = if (points.size > 1) (width - 2 * pad) / (points.size - 1) else 0f
            var lastX = 0f
            var lastY = 0f
            points.forEachIndexed { i, v ->
                val x = pad + i * step
                // Canvas y grows downward, so the minimum maps to pad+h and the maximum to pad;
                // with values 10 to 20 and h of 100px, 15 lands at pad+50.
                val y = pad + h - (v - min) / range * h
                if (i > 0) canvas.drawLine(lastX, lastY, x, y, linePaint)
                canvas.drawCircle(x, y, linePaint.strokeWidth * 1.5f, dotPaint)
                lastX = x
                lastY = y
            }
        }
    }
}

/** The days' day (orange) and night (blue) temperatures. */
class TemperatureLineChartView(context: Context, attrs: AttributeSet?) : LineChartView(context, attrs) {
    /**
     * A missing or non-numeric temperature is drawn as 0, which can also pull the shared minimum
     * down.
     */
    override fun toSeries(days: List<MojiForecastBean>) = listOf(
        FloatArray(days.size) { days[it].tempDay?.toFloatOrNull() ?: 0f } to Color.rgb(0xFB, 0x8C, 0x00),
        FloatArray(days.size) { days[it].tempNight?.toFloatOrNull() ?: 0f } to Color.rgb(0x1E, 0x88, 0xE5)
    )
}

/** The rain days: high on a day whose day condition has 雨, low on the others. */
class RainLineChartView(context: Context, attrs: AttributeSet?) : LineChartView(context, attrs) {
    override fun toSeries(days: List<MojiForecastBean>) = listOf(
        FloatArray(days.size) { if (days[it].conditionDay?.contains("雨") == true) 1f else 0f } to
            Color.rgb(0x1E, 0x88, 0xE5)
    )
}
