/*
 * Drives the city screens with helpers inherited from HomeTestBase and judges each outcome by
 * AddressManager's saved list, the next started activity and the latest toast. Small helpers open
 * the selection screen with a keyType extra, switch its pager to a tab and return that tab's
 * fragment, and reduce each saved entry to one display name. Clicks are mostly followed by idle(),
 * a sleep or a delayed tap, so that work posted by the click has run before anything is asserted.
 */
package com.th.weather.risingsun.ui.weather.address

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.MessageEvent
import com.th.weather.risingsun.bean.ZNCityBean
import com.th.weather.risingsun.ui.HomeTestBase
import com.th.weather.risingsun.ui.MainActivity
import com.th.weather.risingsun.ui.weather.FirstPageActivity
import com.th.weather.risingsun.util.AddressManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Adding a city (search, hot city, province-city-district, location), the first page and the city manager. */
@RunWith(RobolectricTestRunner::class)
class CityScreensTest : HomeTestBase() {

    /**
     * keyType defaults to 1 here, while the first page's search button is expected to pass 0.
     */
    private fun select(keyType: Int = 1) =
        launch(KKCitySelectActivity::class.java, Intent(app, KKCitySelectActivity::class.java).putExtra("keyType", keyType))

    /**
     * Each entry is named by its district, else by its city, else by its province when the city is
     * null. A searched 杭州 entry has an empty district and shows as 杭州市, while a located entry
     * shows as 西湖区.
     */
    private fun names() = AddressManager.getCityList().map { it.district.ifEmpty { it.city ?: it.province } }

    /**
     * Types the text into the search field, clicks the first result row, and idles so that the add
     * and the following navigation run.
     */
    private fun search(text: String) = select().apply {
        findViewById<EditText>(R.id.etAddress).setText(text)
        findViewById<RecyclerView>(R.id.rvSearchAddress).item(0).performClick()
        idle()
    }

    /**
     * Points the header's ViewPager2 at the tab, idles so the tab's fragment is created, and then
     * returns the first fragment of type T. T is reified so that the is-check works at run time.
     */
    private inline fun <reified T : Fragment> FragmentActivity.page(index: Int): T {
        locationHeader().findViewById<ViewPager2>(R.id.vpSelectAddress).currentItem = index
        idle()
        return supportFragmentManager.fragments.first { it is T } as T
    }

    /**
     * The header is read from the activity's own field, and !! fails the test if it was never
     * built.
     */
    private fun FragmentActivity.locationHeader() = (this as KKCitySelectActivity).locationHeaderView!!

    /**
     * Each tab fragment is expected to hold a RecyclerView with id recyclerView whose adapter is a
     * BaseQuickAdapter.
     */
    private fun Fragment.adapter() = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<*, *>

    /**
     * Names are compared in saved order, and the next started activity must be MainActivity.
     */
    private fun assertAddedAndBackToMain(vararg expected: String?) {
        assertEquals(expected.toList(), names())
        assertEquals(MainActivity::class.java.name, started())
    }

    @Test
    fun searchAddsTheCityAndReturnsToMain() {
        // The first search result for 杭州 is saved under the name 杭州市, and the selection screen
        // then finishes.
        val screen = search("杭州")
        assertAddedAndBackToMain("杭州市")
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aDuplicateAndAnEleventhCityAreRefused() {
        search("杭州")
        started()
        search("杭州")
        assertEquals("当前城市已存在", ShadowToast.getTextOfLatestToast())
        // Nine hot cities other than 330100, which is already saved from the 杭州 search, bring the
        // list to 1 + 9 = 10. Without the filter, a refused duplicate could leave the list short
        // of ten, and the cap would never be tested.
        AddressManager.getHotCities().filter { it.code != "330100" }.take(9).forEach { AddressManager.addCity(it) }
        search("黄浦")
        assertEquals("最多只能添加10个城市", ShadowToast.getTextOfLatestToast())
        // The refused add leaves the list at exactly ten.
        assertEquals(10, AddressManager.getCityList().size)
    }

    @Test
    fun aHotCityIsAdded() {
        // Tab 0 of the selection pager is the hot-city list, and its first row is saved as 北京市.
        val hot = select().page<KKHotCityFragment>(0)
        hot.adapter().tap(0)
        assertAddedAndBackToMain("北京市")
    }

    @Test
    fun provinceThenCityThenDistrictIsAdded() {
        val levels = select().page<KKCityLevelQueryFragment>(1)
        val adapter = levels.adapter()
        // Each pick looks its row up by name in the adapter's current data, so the list must
        // already show the next level before the next pick runs. The real 1100 ms sleep gives it
        // that time.
        fun pick(name: String) {
            adapter.tap(adapter.data.indexOfFirst { (it as com.th.weather.risingsun.bean.ZNAdressBean).name == name })
            Thread.sleep(1100)
        }
        pick("浙江省")
        pick("杭州市")
        // After two picks, the header text joins the chosen levels with "、".
        assertEquals("浙江省、杭州市", levels.requireView().findViewById<TextView>(R.id.tvAddressInfo).text.toString())
        pick("西湖区")
        assertAddedAndBackToMain("西湖区")
        // The entry is named by its district but still keeps the province chosen at the first
        // level.
        assertEquals("浙江省", AddressManager.getCityList()[0].province)
    }

    @Test
    fun theLocatedCityIsAdded() {
        // All three location permissions are granted up front so the retry can locate without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)
        // The fix is read from this property as province, city, district and code separated by
        // commas.
        System.setProperty("weather.location", "浙江省,杭州市,西湖区,330106")
        // Tapping the failed-location text starts a new attempt to locate.
        select().locationHeader().findViewById<View>(R.id.tvLocationFailed).performClick()
        idle()
        assertAddedAndBackToMain("西湖区")
        assertTrue(AddressManager.getLocatedAddress()!!.isLocation)
    }

    @Test
    fun theFirstPageSearchesOrLocates() {
        val first = launch(FirstPageActivity::class.java)
        // The search box starts the city selection with keyType 0 and finishes the first page.
        first.findViewById<View>(R.id.ll_search).performClick()
        val search = shadowOf(app).nextStartedActivity
        assertEquals(KKCitySelectActivity::class.java.name, search.component!!.className)
        assertEquals(0, search.getIntExtra("keyType", -1))
        assertTrue(first.isFinishing)

        val asking = launch(FirstPageActivity::class.java)
        asking.findViewById<View>(R.id.iv_add_weather).performClick()
        val request = shadowOf(asking).lastRequestedPermission
        // -1 is PackageManager.PERMISSION_DENIED, so all three permissions are refused. The search
        // is still opened as the fallback.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(3) { -1 })
        idle()
        // One combined result: the city search is started once.
        assertEquals(KKCitySelectActivity::class.java.name, started())
        assertNull(started())

        // Enabling the GPS provider lets the locating path proceed instead of falling back.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        System.setProperty("weather.location", "广东省,广州市,天河区,440106")
        val locating = launch(FirstPageActivity::class.java)
        locating.findViewById<View>(R.id.iv_error).performClick()
        val granting = shadowOf(locating).lastRequestedPermission
        // The check confirms that the manifest declares ACCESS_LOCATION_EXTRA_COMMANDS, one of the
        // three permissions requested here.
        assertTrue(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS in locating.packageManager
            .getPackageInfo(locating.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        // 0 is PackageManager.PERMISSION_GRANTED, so this time all three are granted and the fix
        // from the property is saved.
        locating.onRequestPermissionsResult(granting.requestCode, granting.requestedPermissions, IntArray(3) { 0 })
        idle()
        assertAddedAndBackToMain("天河区")
        assertTrue(locating.isFinishing)
    }

    /**
     * Records each MessageEvent as "name code" for as long as the instance is registered with
     * EventBus.
     */
    class Events {
        val seen = mutableListOf<String>()
        @Subscribe fun on(e: MessageEvent) { seen.add("${e.name} ${e.code}") }
    }

    @Test
    fun theCityManagerEditsDeletesSetsTheDefaultAndSelects() {
        // Seeds 310101 as the located city. It later heads the list and shows as 黄浦区.
        AddressManager.checkState(ZNCityBean().apply { code = "310101" })
        // The list is now 黄浦区, 杭州市, 南京市, in that order.
        save(city("330100", "杭州市", province = "浙江省"), city("320100", "南京市", province = "江苏省"))
        val manager = launch(KKCityManagerActivity::class.java)
        val list = manager.findViewById<RecyclerView>(R.id.recycler_city)
        // Clicks a child view of one row, then idles 1500 ms so the row's delayed handling
        // finishes.
        fun tap(position: Int, id: Int) = list.item(position).findViewById<View>(id).performClick().also { idle(1500) }

        // Edit mode shows the finish button and a delete icon on each row.
        manager.findViewById<View>(R.id.tv_edit).performClick()
        assertEquals(View.VISIBLE, manager.findViewById<View>(R.id.btn_finish).visibility)
        assertEquals(View.VISIBLE, list.item(0).findViewById<View>(R.id.imgBtnDelete).visibility)
        tap(1, R.id.tvDefault)
        assertTrue(AddressManager.getCityList()[1].isDefault)
        // Row 0 is the located city, and deleting it is refused.
        tap(0, R.id.imgBtnDelete)
        assertEquals("不能删除定位城市", ShadowToast.getTextOfLatestToast())
        // Row 1 was just made default, so deleting it is refused too.
        tap(1, R.id.imgBtnDelete)
        assertEquals("不能删除默认城市", ShadowToast.getTextOfLatestToast())
        // Only row 2, 南京市, can be deleted, which leaves two names.
        tap(2, R.id.imgBtnDelete)
        assertEquals(listOf("黄浦区", "杭州市"), names())

        manager.findViewById<View>(R.id.btn_finish).performClick()
        // Finishing the edit hides the delete icons again.
        assertEquals(View.GONE, list.item(0).findViewById<View>(R.id.imgBtnDelete).visibility)
        // Registering just before the tap and unregistering right after it limits the list to the
        // one event the tap posts.
        val events = Events().also { EventBus.getDefault().register(it) }
        tap(1, R.id.ll_item)
        EventBus.getDefault().unregister(events)
        // The event carries 101210101, not the entry's area code 330100.
        assertEquals(listOf("city_select 101210101"), events.seen)
        assertTrue(manager.isFinishing)
        assertFalse(AddressManager.getCityList().isEmpty())
    }
}
