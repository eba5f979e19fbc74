/*
 * Feeds YZLocationUtils one successful and one failed fix, through the property that
 * AMapLocationClient reads. Each result reaches the registered observer once, read back from the
 * utility's cityBean.
 */
package com.th.weather.risingsun.util

import AppHolder.core.common.Scope.utils.YZLocationUtils
import com.amap.api.location.AMapLocationClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LocationTest {

    @Test
    fun aFixAndAnErrorReachTheObservers() {
        val seen = mutableListOf<String>()
        val location = YZLocationUtils.instance
        location.registerObserver { _, _ ->
            val bean = location.cityBean
            seen.add("${bean.state} ${bean.province} ${bean.city} ${bean.district} ${bean.code}")
        }

        // Property format: province, city, district, code, separated by commas.
        System.setProperty(AMapLocationClient.PROPERTY, "广东省,广州市,天河区,440106")
        location.restartLocation()
        // Idling the main looper runs the posted callback that delivers the fix to the observer.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("1 广东省 广州市 天河区 440106"), seen)
        // checkState returns 1 because this is a newly located city.
        assertEquals(1, AddressManager.checkState(location.cityBean))

        // With the property cleared, locating fails, and the observer sees a second bean whose
        // state is 0.
        System.clearProperty(AMapLocationClient.PROPERTY)
        location.restartLocation()
        ShadowLooper.idleMainLooper()
        assertEquals("0", seen[1].substringBefore(" "))
        assertEquals(2, seen.size)
    }
}
