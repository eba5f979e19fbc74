/*
 * Hosts CloudFragment in a bare FragmentActivity and checks its list. The rows must follow a fixed
 * order of clouds, with the banner row second. Each row's action must copy that row's own
 * description to the clipboard and show a toast.
 */
package com.th.weather.risingsun.ui.cloud

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.th.weather.risingsun.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The tall h2000dp screen, together with the 6000 px layout in showTab, gives room for the rows to
 * bind at once, so findViewHolderForAdapterPosition can return each position.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CloudFragmentTest {

    private fun showTab(): Pair<FragmentActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, CloudFragment()).commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_cloud)
        // Exact measure specs fix the list at 1080 by 6000, so it lays out its rows without
        // waiting for a layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
        return activity to list
    }

    private fun row(list: RecyclerView, position: Int): View =
        list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun theTabListsEightCloudsAndOneBannerInOrder() {
        val (_, list) = showTab()
        // A row without a title is named banner when its id is fl_top_banner, and ? otherwise, so
        // an unexpected row shows up in the failed comparison.
        val shown = (0 until list.adapter!!.itemCount).map { i ->
            row(list, i).findViewById<TextView>(R.id.tv_item_title)?.text?.toString()
                ?: if (row(list, i).id == R.id.fl_top_banner) "banner" else "?"
        }
        assertEquals(listOf("积雨云", "banner", "雨层云", "积云", "层积云", "卷积云", "卷云", "高层云", "碎层云"), shown)
    }

    @Test
    fun tappingARowsActionCopiesThatRowsDescription() {
        val (activity, list) = showTab()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Rows before and after the banner row: the tapped position picks the description.
        for (position in listOf(0, 2, 8)) {
            row(list, position).findViewById<View>(R.id.iv_action).performClick()
            // The description is read from the same row after the click, so a position shifted by
            // the banner row would copy a neighbour's text and fail.
            val description = row(list, position).findViewById<TextView>(R.id.tv_item_content).text
            assertEquals(description.toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())
            assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        }
    }
}
