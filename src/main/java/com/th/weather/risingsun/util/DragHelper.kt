/*
 * Moves the view by changing its translation, so its layout position never changes. A gesture
 * becomes a drag once the finger moves farther than the touch slop; only a gesture that never
 * became a drag calls onClick on lift.
 */
package com.th.weather.risingsun.util

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * Makes a floating button draggable within its parent; a touch that doesn't move runs the block.
 */
class DragHelper private constructor() {

    companion object {
        val instance: DragHelper by lazy { DragHelper() }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun attach(view: View, onClick: () -> Unit) {
        val slop = ViewConfiguration.get(view.context).scaledTouchSlop
        var downX = 0f
        var downY = 0f
        var dragging = false
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Stores the touch point minus the current offset, so the raw position minus
                    // this is the new translation and the view keeps its place under the finger.
                    downX = event.rawX - v.translationX
                    downY = event.rawY - v.translationY
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val x = event.rawX - downX
                    val y = event.rawY - downY
                    if (dragging || Math.hypot((x - v.translationX).toDouble(), (y - v.translationY).toDouble()) > slop) {
                        dragging = true
                        val parent = v.parent as? View
                        // Clamped so the view stays inside the parent: translation runs from -left
                        // to parent width minus right.
                        v.translationX = if (parent == null) x else x.coerceIn(-v.left.toFloat(), (parent.width - v.right).toFloat())
                        v.translationY = if (parent == null) y else y.coerceIn(-v.top.toFloat(), (parent.height - v.bottom).toFloat())
                    }
                }
                MotionEvent.ACTION_UP -> if (!dragging) onClick()
            }
            // Consumes every event, so the view's own click listener never fires and taps arrive
            // only through onClick.
            true
        }
    }
}
