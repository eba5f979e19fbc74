/*
 * Checks two UI helpers under Robolectric. ClickUtils.setOnClick drops a tap that comes within
 * ClickUtils.INTERVAL of the last accepted one. SpanUtils builds spanned text in which each
 * appended part gets the colour or click span set right after it.
 */
package com.th.weather.risingsun.util

import android.graphics.Color
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ClickAndSpanTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun repeatTapWithinTheIntervalIsIgnored() {
        val view = View(context)
        var taps = 0
        ClickUtils.setOnClick(view, { taps++ })
        view.performClick()
        // Advances the main looper's clock by INTERVAL − 100 ms, so the second tap lands inside
        // the interval and is dropped.
        ShadowLooper.idleMainLooper(ClickUtils.INTERVAL - 100, java.util.concurrent.TimeUnit.MILLISECONDS)
        view.performClick()
        assertEquals(1, taps)
        // A further full INTERVAL puts the third tap 2·INTERVAL − 100 ms after the first accepted
        // one, so it is counted.
        ShadowLooper.idleMainLooper(ClickUtils.INTERVAL, java.util.concurrent.TimeUnit.MILLISECONDS)
        view.performClick()
        assertEquals(2, taps)
    }

    @Test
    fun spanUtilsColoursAndLinksTheGivenParts() {
        val textView = TextView(context)
        var opened = false
        // Each setter applies to the part appended just before it. 请阅读 and 和 get no spans.
        SpanUtils.with(textView)
            .append("请阅读")
            .append("《隐私政策》").setForegroundColor(Color.RED)
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) { opened = true }
            })
            .append("和").append("《协议》").setForegroundColor(Color.BLUE)
            .create()
        val text = textView.text as Spanned
        assertEquals("请阅读《隐私政策》和《协议》", text.toString())
        val colours = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
            .map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() to it.foregroundColor }
        // Only the two bracketed titles are coloured, each with its own colour.
        assertEquals(listOf("《隐私政策》" to Color.RED, "《协议》" to Color.BLUE), colours)
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        // The link covers 《隐私政策》: it starts after the three characters of 请阅读, at 3, and its six
        // characters end at 9.
        assertEquals(3, text.getSpanStart(link))
        assertEquals(9, text.getSpanEnd(link))
        // create() also sets LinkMovementMethod on the TextView, without which the clickable span
        // would not react to touches.
        assertTrue(textView.movementMethod is LinkMovementMethod)
        link.onClick(textView)
        assertTrue(opened)
    }
}
