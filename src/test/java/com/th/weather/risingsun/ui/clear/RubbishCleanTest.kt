/*
 * Checks the junk-cleaning screens. For the counting screen, it checks the megabyte text over time
 * and the hand-off to the finish screen. For the finish screen, it checks the texts and the back
 * behaviour. Screens are started through the manifest, so the activity built is the class the
 * manifest resolves for that name, as on a device.
 */
package com.th.weather.risingsun.ui.clear

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.th.weather.risingsun.R
import com.th.weather.risingsun.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class RubbishCleanTest {

    /** Starts the screen the way the system does: the intent is resolved through the manifest. */
    private fun start(screen: Class<out Activity>): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent().setClassName(app, screen.name)
        // If the screen is not declared in the manifest, resolveActivity returns null and the !!
        // throws.
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun cleanCountsUpToTheCleanedSizeThenOpensTheFinishScreen() {
        // A frame then runs each time the clock is advanced, instead of frames advancing the clock.
        ShadowChoreographer.setPaused(true)
        val activity = start(RubbishCleanfActivity::class.java)
        assertEquals("0MB", activity.text(R.id.tv_speedup))

        // After 3.4 s in 100 ms steps the count is still running, and no next screen has started
        // yet.
        repeat(34) { ShadowLooper.idleMainLooper(100, MILLISECONDS) }
        assertNull(shadowOf(activity).nextStartedActivity)

        // Six more steps, 4 s in all, end the count. Only a range of 400 to 600 is asserted for
        // the megabytes shown, not an exact value.
        repeat(6) { ShadowLooper.idleMainLooper(100, MILLISECONDS) }
        val mb = Regex("(\\d+)MB").matchEntire(activity.text(R.id.tv_speedup))!!.groupValues[1].toInt()
        assertTrue("$mb", mb in 400..600)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(RubbishFinishActivity::class.java.name, next.component!!.className)
        // The counting screen finishes itself after starting the finish screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun finishScreenShowsTheResultAndBackRestartsMainAsANewTask() {
        val activity = start(RubbishFinishActivity::class.java)
        assertEquals("清理垃圾完成", activity.text(R.id.tv_common_title))
        assertEquals("清理完成", activity.text(R.id.tv_text))
        assertEquals("养成清理习惯，可以让手机使用更久！", activity.text(R.id.tv_text1))

        activity.findViewById<View>(R.id.iv_com_back).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // NEW_TASK with CLEAR_TASK makes MainActivity the root of a fresh task, dropping the
        // cleaning screens behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertTrue(activity.isFinishing)
    }
}
