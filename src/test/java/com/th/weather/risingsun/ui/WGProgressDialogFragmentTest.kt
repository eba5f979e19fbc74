/*
 * Checks the progress dialog's message: the default text when messageResId is null, and otherwise
 * the given string resource.
 */
package com.th.weather.risingsun.ui

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.th.weather.risingsun.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WGProgressDialogFragmentTest {

    /**
     * Each call builds its own activity, so the two cases never share a dialog.
     */
    private fun shownMessage(messageResId: Int?): String {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = WGProgressDialogFragment().apply { this.messageResId = messageResId }
        dialog.show(activity.supportFragmentManager, "progress")
        // The dialog's view exists only after the fragment transaction posted by show has run on
        // the main looper.
        ShadowLooper.idleMainLooper()
        return dialog.requireView().findViewById<TextView>(R.id.tvMessage).text.toString()
    }

    @Test
    fun showsTheDefaultMessageOrTheGivenOne() {
        assertEquals("加载中…", shownMessage(null))
        assertEquals("旭日天气", shownMessage(R.string.app_name))
    }
}
