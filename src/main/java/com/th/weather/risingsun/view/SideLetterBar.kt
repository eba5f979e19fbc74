/*
 * Draws A to Z in equal cells down its height and maps a touch's y to a cell. The overlay and
 * listener are updated only when the touched letter changes. Any action other than down or move,
 * such as up or cancel, resets the tracking and hides the overlay.
 */
package com.th.weather.risingsun.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.th.weather.risingsun.R

/**
 * The letter bar beside the city list: touching a letter tells the listener and shows the letter
 * in the overlay until the finger lifts.
 */
class SideLetterBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnLetterChangedListener {
        fun onLetterSelected(part: String?)
    }

    private val letters = ('A'..'Z').map { it.toString() }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.city_letter_bar)
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
    }
    private var overlay: TextView? = null
    private var listener: OnLetterChangedListener? = null
    /**
     * -1 means no letter is held, so the first touch always counts as a change.
     */
    private var current = -1

    fun setOverlay(overlay: TextView) {
        this.overlay = overlay
        overlay.visibility = GONE
    }

    fun setOnLetterChangedListener(listener: OnLetterChangedListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Each letter's baseline is half a text size below its cell's middle, which roughly
        // centres it in the cell.
        val cell = height.toFloat() / letters.size
        letters.forEachIndexed { i, letter ->
            canvas.drawText(letter, width / 2f, cell * i + (cell + paint.textSize) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // A finger above or below the bar is clamped to A or Z; on a 520px bar, y=130
                // gives 130/520*26=6.5, so index 6, which is G.
                val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
                if (index != current) {
                    current = index
                    overlay?.text = letters[index]
                    overlay?.visibility = VISIBLE
                    listener?.onLetterSelected(letters[index])
                }
            }
            else -> {
                current = -1
                overlay?.visibility = GONE
            }
        }
        // Returning true keeps the bar receiving the rest of the gesture after the down.
        return true
    }
}
