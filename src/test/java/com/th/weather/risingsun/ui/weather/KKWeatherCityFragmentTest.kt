/*
 * Hosts KKWeatherCityFragment, made by newInstance for one address, in a bare FragmentActivity and
 * checks it against WeatherStubServer. The tests cover the shown weather and forecast counts, the
 * screen each view opens, the failure panel and pull-to-refresh. serverWeather asks the stub
 * server directly through ApiClient, so expected values come from the same answer the page
 * received. waitFor(::shown) blocks until the current condition text is filled. The tall h3000dp
 * qualifier and layOut give lists enough height that their rows exist to be clicked.
 */
package com.th.weather.risingsun.ui.weather

import com.th.weather.risingsun.ui.waitFor
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.base.library.core.utils.AqiLevels
import com.th.weather.risingsun.R
import com.th.weather.risingsun.adapter.YZWeatherRainAdapter
import com.th.weather.risingsun.api.ApiClient
import com.th.weather.risingsun.bean.ZNAdressManagerBean
import com.th.weather.risingsun.bean.weather.MojiDataBean
import com.th.weather.risingsun.ui.weather.address.KKCityManagerActivity
import com.th.weather.risingsun.util.AddressManager
import com.th.weather.stub.WeatherStubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class KKWeatherCityFragmentTest {

    private lateinit var activity: FragmentActivity
    private lateinit var page: KKWeatherCityFragment

    @Before
    fun server() {
        WeatherStubServer.ensureStarted()
    }

    /**
     * Builds an address with province, city and district; its code stays unset unless a test sets
     * it.
     */
    private fun place(province: String, city: String, area: String) =
        ZNAdressManagerBean(city).apply { this.province = province; district = area }

    private fun <V : View> v(id: Int): V = activity.findViewById(id)


    private fun host(address: ZNAdressManagerBean) {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        page = KKWeatherCityFragment.newInstance(1, address)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
    }

    private fun shown() = v<TextView>(R.id.tv_now_condition).text.isNotEmpty()

    private fun serverWeather(address: ZNAdressManagerBean): MojiDataBean {
        // The !! calls fail if the province or city is unset, or if the answer carries no data.
        val params = mutableMapOf<String, Any>("province" to address.province!!, "city" to address.city!!, "area" to address.district)
        return runBlocking { ApiClient(1).getApi().getWeather(mutableMapOf(), params) }.data!!.mojiData!!
    }

    private fun layOut(view: View) {
        // Measures at exactly 1080 px wide and at most 3000 tall, then lays out at the measured
        // height. This makes RecyclerView bind its rows, so getChildAt and
        // findViewHolderForAdapterPosition return them.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 1080, view.measuredHeight)
    }

    /**
     * Takes the next recorded intent, or null when nothing has been started since the last call.
     */
    private fun started(): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun aSavedCitysPageShowsTheServersWeatherAndCounts() {
        val address = place("北京", "北京", "东城区").apply { code = "110101" }
        // Saving the address lets the city manager screen show it as its first row.
        AddressManager.addCity(address)
        host(address)
        waitFor(::shown)
        val expected = serverWeather(address)
        assertEquals(expected.condition!!.condition, v<TextView>(R.id.tv_now_condition).text)
        assertEquals("${expected.condition!!.temp}°", v<TextView>(R.id.tv_now_temp).text)
        val forecast = expected.forecast!!
        // Day15Activity's rules: a daytime condition with 雨; a daytime drop of 3 or more from the day before.
        val rain = forecast.count { it.conditionDay!!.contains("雨") }
        // For example, daytime temperatures of 20, 17, 18 give pair drops of 3 and -1, so one
        // cooling day is counted.
        val cooling = forecast.zipWithNext().count { (a, b) -> a.tempDay!!.toInt() - b.tempDay!!.toInt() >= 3 }
        assertEquals("${rain}天有雨", v<TextView>(R.id.tv_sumday_rain).text)
        assertEquals("${cooling}天降温", v<TextView>(R.id.tv_sumday).text)
        assertEquals(14, v<RecyclerView>(R.id.rcv_days).adapter!!.itemCount)
        assertEquals(8, page.liveIndexes!!.size)
        assertEquals("东城区", page.district)
        // The city manager's row shows today's icon and range.
        val today = forecast.sorted()[1]
        // Day and night temperatures are sorted, so the row reads low~high whichever one is
        // larger.
        val (low, high) = listOf(today.tempDay!!.toInt(), today.tempNight!!.toInt()).sorted()
        val rows = Robolectric.buildActivity(KKCityManagerActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recycler_city)
        layOut(rows)
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("$low~$high°", row.findViewById<TextView>(R.id.tvTemperature).text.toString())
        // The row's icon must be the resource AqiLevels.getIcon picks for today's daytime
        // condition id.
        assertEquals(AqiLevels.getIcon(today.conditionIdDay!!.toInt()), shadowOf(row.findViewById<ImageView>(R.id.ivWeather).drawable).createdFromResId)
    }

    @Test
    fun eachWiredViewStartsWhatItsActionSays() {
        val address = place("上海", "上海", "黄浦区")
        host(address)
        waitFor(::shown)
        layOut(v(R.id.ll_content))
        // Five views, including the first row of the day strip, must each open Day15Activity for
        // the same district.
        val day15 = listOf(v<View>(R.id.ll_today), v(R.id.ll_tomorrow), v(R.id.tv_day15), v(R.id.ll_now), v<RecyclerView>(R.id.rcv_days).getChildAt(0))
        for (view in day15) {
            view.performClick()
            val intent = started()!!
            assertEquals(Day15Activity::class.java.name, intent.component!!.className)
            assertEquals("黄浦区", (intent.getSerializableExtra("city") as ZNAdressManagerBean).district)
        }
        v<View>(R.id.tv_aqi).performClick()
        assertEquals(AirQualityFragment::class.java.name, started()!!.component!!.className)

        // These two views are tapped, but they must neither start a screen nor show a dialog.
        v<View>(R.id.ll_now_detail).performClick()
        v<View>(R.id.tv_update_time).performClick()
        assertNull(started())
        assertNull(ShadowDialog.getLatestDialog())

        // The third live index opens a dialog with the district and that index's own description.
        v<RecyclerView>(R.id.rcv_live_index).getChildAt(2).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("黄浦区", dialog.findViewById<TextView>(R.id.tv_place).text)
        assertEquals(page.liveIndexes!![2].desc, dialog.findViewById<TextView>(R.id.tv_desc).text)

        val forecast = serverWeather(address).forecast!!
        val rainDays = forecast.filter { it.conditionDay!!.contains("雨") }.map { it.predictDate }
        // A cooling day is recorded under the later date of each pair, the day the temperature has
        // dropped to.
        val coolingDays = forecast.zipWithNext().filter { (a, b) -> a.tempDay!!.toInt() - b.tempDay!!.toInt() >= 3 }.map { it.second.predictDate }
        for ((id, days) in listOf(R.id.tv_sumday_rain to rainDays, R.id.tv_sumday to coolingDays)) {
            v<View>(id).performClick()
            val intent = started()
            // No counted day: the tap does nothing.
            if (days.isEmpty()) assertNull(intent) else {
                val detail = Robolectric.buildActivity(YZRainDetailActivity::class.java, intent).setup().get()
                val list = detail.findViewById<RecyclerView>(R.id.recyclerView).adapter as YZWeatherRainAdapter
                assertEquals(days, list.data.map { it.predictDate })
            }
        }
    }

    @Test
    fun aFailedLoadShowsTheFailurePanelAndRetryReloads() {
        // The load for this address fails, so the failure panel is shown and the refresh layout is
        // hidden.
        host(place("火星", "火星", "乌托邦"))
        waitFor { v<View>(R.id.rl_network_fail).visibility == View.VISIBLE }
        assertEquals(View.GONE, v<View>(R.id.refreshLayout).visibility)

        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetworkInfo
        // With no active network, the panel is visible right after hosting, without any wait. The
        // saved network info is put back before retry, so the reload can reach the server.
        shadowOf(manager).setActiveNetworkInfo(null)
        host(place("北京", "北京", "东城区"))
        assertEquals(View.VISIBLE, v<View>(R.id.rl_network_fail).visibility)
        shadowOf(manager).setActiveNetworkInfo(network)
        v<View>(R.id.tv_try_again).performClick()
        assertEquals(View.GONE, v<View>(R.id.rl_network_fail).visibility)
        waitFor(::shown)
    }

    @Test
    fun pullToRefreshReloadsAndEnds() {
        host(place("北京", "北京", "东城区"))
        waitFor(::shown)
        // Clearing the condition text lets waitFor notice when the refresh fills it again.
        v<TextView>(R.id.tv_now_condition).text = ""
        val refresh = v<SmartRefreshLayout>(R.id.refreshLayout)
        layOut(refresh)
        refresh.autoRefresh()
        waitFor(::shown)
        // Three idle seconds let the layout finish the refresh, so its state returns to None.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(RefreshState.None, refresh.state)
    }
}
