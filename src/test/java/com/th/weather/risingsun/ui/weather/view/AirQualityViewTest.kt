/*
 * Builds an AirQualityView from a hand-made attribute set and checks the gradient colours and
 * animation duration it reads, along with the size it measures itself to when its parent sets no
 * limit.
 */
package com.th.weather.risingsun.ui.weather.view

import android.app.Activity
import android.graphics.Color
import android.view.View.MeasureSpec
import com.th.weather.risingsun.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AirQualityViewTest {

    @Test
    fun readsItsAttributesAndMeasuresFromThem() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Robolectric's default density is 1, so each dp value below is the same number of pixels.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.arc_width, "100dp")
            .addAttribute(R.attr.arc_radius, "40dp")
            .addAttribute(R.attr.arc_padding, "10dp")
            .addAttribute(R.attr.start_color, "#ff0000")
            .addAttribute(R.attr.middle_color, "#00ff00")
            .addAttribute(R.attr.anim_duration, "800")
            .build()
        val view = AirQualityView(activity, attrs)
        val red = Color.RED
        val green = Color.GREEN
        // The unset end colour falls back to the middle one.
        assertArrayEquals(intArrayOf(red, red, green, green), view.gradientColors)
        assertEquals(800f, view.duration)
        // With UNSPECIFIED specs, the view's measured size comes only from its own attributes.
        val unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        view.measure(unspecified, unspecified)
        // Half the 100 px arc width is 50. Adding 10 px of padding gives 60, and doubling that
        // gives a width of 120.
        assertEquals((50 + 10) * 2, view.measuredWidth)
        // The height is a single such half, 60.
        assertEquals(60, view.measuredHeight)
    }
}
