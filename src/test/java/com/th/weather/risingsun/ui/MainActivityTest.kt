/*
 * Runs MainActivity under Robolectric with cities saved through HomeTestBase, and checks it
 * through its views, fragments, toasts and AddressManager's saved list. Tab clicks and drawer
 * actions are followed by settle, which draws frames so the drawer animation finishes before
 * anything is asserted. List rows are reached with the base's item, which lays the list out first.
 * After each drawer action the saved list is read back, because the drawer edits it directly.
 */
package com.th.weather.risingsun.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import AppHolder.core.common.Scope.utils.YZLocationUtils
import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.MessageEvent
import com.th.weather.risingsun.bean.ZNCityBean
import com.th.weather.risingsun.ui.cloud.CloudFragment
import com.th.weather.risingsun.ui.weather.KKWeatherFragment
import com.th.weather.risingsun.util.AddressManager
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.DefaultItemTouchHelper
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The main screen: its tabs, the back rule, the home pages of the saved cities and the city drawer. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest : HomeTestBase() {

    private fun main() = launch(MainActivity::class.java)
    private val MainActivity.head get() = findViewById<TextView>(R.id.tvHeadAddress).text.toString()
    private val MainActivity.pager get() = findViewById<ViewPager>(R.id.viewpager)
    /**
     * tab takes the first fragment of type T, so the assertions below rely on there being one per
     * type.
     */
    private inline fun <reified T : Fragment> MainActivity.tab() = supportFragmentManager.fragments.first { it is T }
    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick().also { settle() }

    /** Drawer slides run on draws: draw frames until it has settled. */
    private fun MainActivity.settle() = repeat(40) {
        // A fixed 1080 by 1920 bitmap is enough, since only the act of drawing matters: it is what
        // advances the drawer's slide.
        window.decorView.draw(Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)))
        idle(20)
    }

    /**
     * Three cities covering each title source: one with a district, one with only a city and one
     * with only a province, titled 黄浦区, 杭州市 and 广东省.
     */
    private fun threeCities() = save(city("310101", "上海市", "黄浦区", "上海市"), city("330100", "杭州市", province = "浙江省"), city("440000", null, province = "广东省"))

    @Test
    fun tabsSwitchAndHighlight() {
        val main = main()
        val selected = main.getColor(R.color.tab_text_selected)
        main.click(R.id.ll_three)
        assertEquals(selected, main.findViewById<TextView>(R.id.tv_three).currentTextColor)
        assertEquals(main.getColor(R.color.tab_text_normal), main.findViewById<TextView>(R.id.tv_one).currentTextColor)
        assertEquals(R.mipmap.tab_cloud_selected, shadowOf(main.findViewById<ImageView>(R.id.iv_three).drawable).createdFromResId)
        assertTrue(main.tab<CloudFragment>().isVisible)
        assertTrue(main.tab<KKWeatherFragment>().isHidden)

        main.click(R.id.ll_one)
        assertTrue(main.tab<KKWeatherFragment>().isVisible)
        assertTrue(main.tab<CloudFragment>().isHidden)
        assertEquals(selected, main.findViewById<TextView>(R.id.tv_one).currentTextColor)
    }

    @Test
    fun aRecreatedMainKeepsOneFragmentPerTabAndOneLocationObserver() {
        threeCities()
        // Built here rather than through launch, so the test can recreate and later destroy this
        // controller itself.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().click(R.id.ll_three)
        // Recreation must restore the existing fragments instead of adding a second set.
        val main = controller.recreate().get().also { idle() }
        assertEquals(1, main.supportFragmentManager.fragments.count { it is KKWeatherFragment })
        assertTrue(main.tab<KKWeatherFragment>().isVisible)
        assertTrue(main.tab<CloudFragment>().isHidden)
        assertEquals("黄浦区", main.head)
        // Exactly one observer after recreation shows the destroyed instance removed its own;
        // destroying the new one brings the count to zero.
        assertEquals(1, YZLocationUtils.instance.countObservers())
        controller.pause().stop().destroy()
        assertEquals(0, YZLocationUtils.instance.countObservers())
    }

    @Test
    fun aSecondBackWithinTwoSecondsExits() {
        val main = main()
        // The first back only shows the toast, and the second follows with no time passing, so it
        // counts as within two seconds and finishes the activity.
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun onePagePerSavedCityTitledDistrictThenCityThenProvince() {
        threeCities()
        val main = main()
        assertEquals(3, main.pager.adapter!!.count)
        assertEquals("黄浦区", main.head)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.indicator).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_net_error).visibility)
        main.pager.currentItem = 1
        assertEquals("杭州市", main.head)
        main.pager.currentItem = 2
        assertEquals("广东省", main.head)
    }

    @Test
    fun aCitySelectEventMovesToThatCity() {
        threeCities()
        val main = main()
        // The event carries the saved city's id and the city_select tag, and the pager moves to
        // that city's index in the saved list.
        EventBus.getDefault().post(MessageEvent(AddressManager.getCityList()[1].cityId, "city_select"))
        idle()
        assertEquals(1, main.pager.currentItem)
        assertEquals("杭州市", main.head)
    }

    @Test
    fun noSavedCityShowsTheErrorPanel() {
        val main = main()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_net_error).visibility)
        assertEquals(main.getString(R.string.app_name), main.head)
        assertEquals(View.GONE, main.findViewById<View>(R.id.indicator).visibility)
    }

    @Test
    fun theDrawerSelectsDeletesAndReorders() {
        // checkState registers the city with code 310101 as the located city; it then leads the
        // list, read as 黄浦区, and position 0 cannot be deleted.
        AddressManager.checkState(ZNCityBean().apply { code = "310101" })
        save(city("330100", "杭州市", province = "浙江省"), city("320100", "南京市", province = "江苏省"), city("510100", "成都市", province = "四川省"))
        val main = main()
        main.click(R.id.ivHomeAddAddress)
        assertTrue(main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.LEFT))
        val list = main.findViewById<SwipeRecyclerView>(R.id.recycler_city)
        // Each tap waits 1.5 s, so the list's updates after the click land before the next
        // assertion.
        fun tap(position: Int, id: Int) = list.item(position).findViewById<View>(id).performClick().also { idle(1500) }
        // Each city is named by its district, or by its city when the district is empty.
        val names = { AddressManager.getCityList().map { it.district.ifEmpty { it.city } } }

        tap(1, R.id.text_city)
        main.settle()
        assertEquals(1, main.pager.currentItem)
        assertFalse(main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.LEFT))

        main.click(R.id.ivHomeAddAddress)
        tap(0, R.id.img_close)
        assertEquals("不能删除定位城市", ShadowToast.getTextOfLatestToast())
        // Position 3 is the last saved city; deleting it leaves three.
        tap(3, R.id.img_close)
        assertEquals(listOf("黄浦区", "杭州市", "南京市"), names())
        // Closing the drawer drops the deleted city's page.
        main.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
        main.settle()
        assertEquals(3, main.pager.adapter!!.count)
        main.click(R.id.ivHomeAddAddress)
        assertTrue(list.isLongPressDragEnabled)
        // Tapping a row's name marks that city as the one shown.
        tap(2, R.id.text_cityname)
        assertTrue(AddressManager.getCityList()[2].isCurrentShow)

        // The move listener is read from SwipeRecyclerView's private mItemTouchHelper field, so
        // the drag rule is checked without simulating a drag gesture.
        val helper = SwipeRecyclerView::class.java.getDeclaredField("mItemTouchHelper").apply { isAccessible = true }.get(list)
        val move = (helper as DefaultItemTouchHelper).onItemMoveListener
        fun holder(position: Int): RecyclerView.ViewHolder = list.findViewHolderForAdapterPosition(position)!!
        // Nothing may move onto position 0, the located city, while moves among the other rows
        // succeed and reorder the saved list.
        assertFalse(move.onItemMove(holder(1), holder(0)))
        assertTrue(move.onItemMove(holder(1), holder(2)))
        assertEquals(listOf("黄浦区", "南京市", "杭州市"), names())

        // Only 杭州市 is left, so deleting it would empty the list, and the drawer refuses with a
        // toast.
        AddressManager.saveCityList(AddressManager.getCityList().drop(2))
        main.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
        main.settle()
        main.click(R.id.ivHomeAddAddress)
        tap(0, R.id.img_close)
        assertEquals("城市不能为空", ShadowToast.getTextOfLatestToast())
    }
}
