/*
 * Binds a resource id to a banner holder and checks that the holder's image view ends up with a
 * drawable made from that same resource.
 */
package com.th.weather.risingsun.ui.weather.adapter

import android.app.Activity
import android.widget.FrameLayout
import com.th.weather.risingsun.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BannerImageAdapterTest {

    @Test
    fun bindsTheImageResourceOfItsEntry() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The no-argument constructor is fetched by reflection and made accessible before
        // newInstance, so the adapter can be built whatever that constructor's visibility is.
        val adapter = BannerImageAdapter::class.java.getDeclaredConstructor()
            .apply { isAccessible = true }.newInstance()
        val holder = adapter.onCreateHolder(FrameLayout(activity), 0)
        adapter.onBindView(holder, R.mipmap.ic_launcher, 0, 1)
        // Robolectric's shadow drawable records the resource id it was created from, so the check
        // compares ids rather than pixels.
        assertEquals(R.mipmap.ic_launcher, shadowOf(holder.iv_banner.drawable).createdFromResId)
    }
}
