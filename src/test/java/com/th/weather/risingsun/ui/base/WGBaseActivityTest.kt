/*
 * Checks which theme WGBaseActivity starts with: the app theme by default, or the style id saved
 * under the theme key in the preferences file named after MMKV's default store. The theme is read
 * back both through themeId and through the colorPrimary the activity resolves.
 */
package com.th.weather.risingsun.ui.base

import AppHolder.base.core.common.ext.themeId
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import com.tencent.mmkv.MMKV
import com.th.weather.risingsun.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WGBaseActivityTest {

    /**
     * A minimal subclass whose initView records whether tv_title can be found, showing that the
     * base set the content view before calling initView.
     */
    class PlainActivity : WGBaseActivity() {
        var started = false
        override fun getLayoutId() = 0x7f0c003b
        override fun initData() {}
        override fun initView(savedInstanceState: Bundle?) {
            started = findViewById<android.view.View>(R.id.tv_title) != null
        }
    }

    private fun colorPrimaryOfStartedActivity(): Int {
        val activity = Robolectric.buildActivity(PlainActivity::class.java).setup().get()
        assertEquals(true, activity.started)
        val value = TypedValue()
        // colorPrimary is resolved through the activity's own theme, so the value reflects the
        // theme the base applied.
        activity.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true)
        return value.data
    }

    @Test
    fun startsWithTheAppThemeByDefault() {
        assertEquals(0x7f110008, themeId())
        assertEquals(0xFF2F7CF6.toInt(), colorPrimaryOfStartedActivity())
    }

    @Test
    fun takesTheThemeSavedUnderTheMmkvKey() {
        RuntimeEnvironment.getApplication().getSharedPreferences(MMKV.DEFAULT_NAME, Context.MODE_PRIVATE)
            .edit().putInt("theme", androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar).commit()
        assertEquals(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar, themeId())
        // For the AppCompat theme, the test asserts only that the colour differs from the default
        // one.
        assertEquals(false, colorPrimaryOfStartedActivity() == 0xFF2F7CF6.toInt())
    }
}
