package com.th.weather.risingsun.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that counts from one number to another over a duration, showing the postfix after
 * the number (the clean screen's "0MB" up to the cleaned size).
 */
class NumberAnimTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var duration = 2000L
    private var postfix = ""
    private var current = 0L
    private var animator: ValueAnimator? = null

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setPostfixString(postfix: String) {
        this.postfix = postfix
        show()
    }

    /** Counts from [numberStart] to [number]. */
    fun setNumberString(number: String, numberStart: String = "0") {
        val from = numberStart.toLong()
        val to = number.toLong()
        animator?.cancel()
        current = from
        show()
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration).apply {
            addUpdateListener {
                current = from + ((to - from) * it.animatedFraction).toLong()
                show()
            }
            start()
        }
    }

    private fun show() {
        text = "$current$postfix"
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
