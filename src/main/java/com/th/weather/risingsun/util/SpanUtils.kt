package com.th.weather.risingsun.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Builds a text part by part: each set* call styles the part appended just before it. create()
 * puts the text into the TextView (with clickable links when a part has a click span) and returns it.
 */
class SpanUtils private constructor(private val textView: TextView) {

    private val builder = SpannableStringBuilder()
    private var start = 0
    private var clickable = false

    fun append(text: CharSequence): SpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(color: Int): SpanUtils = span(ForegroundColorSpan(color))

    fun setClickSpan(span: ClickableSpan): SpanUtils {
        clickable = true
        return span(span)
    }

    fun create(): SpannableStringBuilder {
        if (clickable) textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = builder
        return builder
    }

    private fun span(what: Any): SpanUtils {
        builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    companion object {
        @JvmStatic
        fun with(textView: TextView) = SpanUtils(textView)
    }
}
