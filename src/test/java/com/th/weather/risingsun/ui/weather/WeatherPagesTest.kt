/*
 * Checks Day15Activity, YZRainDetailActivity and AirQualityFragment, each started as an activity
 * with a city extra. They are compared against WeatherStubServer, or against weather pushed
 * straight into Day15Activity's view-model LiveData. start builds the activity, then pumps the
 * main looper in 20 ms steps until its ready check passes or ten seconds pass. It returns the
 * activity either way, so the assertions report what went wrong. Hand-built forecast days come
 * from day, and layOut measures lists so their rows can be clicked.
 */
package com.th.weather.risingsun.ui.weather

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.base.library.core.utils.AqiLevels
import com.th.weather.risingsun.R
import com.th.weather.risingsun.adapter.KKLiveIndexAdapter
import com.th.weather.risingsun.adapter.YZWeather45DayAdapter
import com.th.weather.risingsun.adapter.YZWeatherRainAdapter
import com.th.weather.risingsun.api.ApiClient
import com.th.weather.risingsun.bean.ZNAdressManagerBean
import com.th.weather.risingsun.bean.weather.MojiAqiBean
import com.th.weather.risingsun.bean.weather.MojiConditionBean
import com.th.weather.risingsun.bean.weather.MojiDataBean
import com.th.weather.risingsun.bean.weather.MojiForecastBean
import com.th.weather.risingsun.bean.weather.ZNWeather
import com.th.weather.risingsun.ui.weather.view.AirQualityView
import com.th.weather.stub.WeatherStubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * A top-level extension, so every test can read typed views of any activity without casting at
 * each call.
 */
private fun <V : View> android.app.Activity.v(id: Int): V = findViewById(id)

@RunWith(RobolectricTestRunner::class)
class WeatherPagesTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        WeatherStubServer.ensureStarted()
    }

    private fun place(province: String, city: String, area: String) =
        ZNAdressManagerBean(city).apply { this.province = province; district = area }

    private fun <T : android.app.Activity> start(cls: Class<T>, city: ZNAdressManagerBean?, ready: (T) -> Boolean): T {
        val intent = Intent(context, cls).putExtra("city", city)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // The deadline bounds the loop: a ready check that never passes ends after ten seconds
        // instead of hanging the test.
        val end = System.currentTimeMillis() + 10_000
        while (!ready(activity) && System.currentTimeMillis() < end) {
            // Idling runs posted main-thread work, while the sleep gives the request on other
            // threads time to answer.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return activity
    }

    // All built days share the daytime condition id, sunrise and sunset times and moon phase; only
    // date, condition and temperatures differ.
    private fun day(date: String, condition: String, day: Int, night: Int) = MojiForecastBean().apply {
        predictDate = date; conditionDay = condition; conditionIdDay = "7"; tempDay = "$day"; tempNight = "$night"
        sunrise = "$date 06:10:00"; sunset = "$date 18:20:00"; moonphase = "4"
    }

    @Test
    fun day15ShowsTheServersForecastAndOpensTheIndexDialog() {
        // The live index adapter being set is taken as the sign that the server's answer has been
        // applied.
        val activity = start(Day15Activity::class.java, place("北京", "北京", "东城区")) { it.v<RecyclerView>(R.id.rcv_live_index).adapter != null }
        val days = (activity.v<RecyclerView>(R.id.recyclerView).adapter as YZWeather45DayAdapter).data
        assertEquals(15, days.size)
        assertEquals("东城区", activity.v<TextView>(R.id.tv_title).text)
        // The second of the 15 days, index 1, supplies the condition shown in the header.
        assertEquals(days[1].conditionDay, activity.v<TextView>(R.id.tv_condition).text)
        assertEquals("${days.count { it.conditionDay!!.contains("雨") }}天有雨", activity.v<TextView>(R.id.tv_sumday_rain).text)
        assertEquals(View.VISIBLE, activity.v<View>(R.id.linechartview).visibility)
        val indexes = activity.v<RecyclerView>(R.id.rcv_live_index).adapter as KKLiveIndexAdapter
        assertEquals(8, indexes.itemCount)
        layOut(activity.v<RecyclerView>(R.id.rcv_live_index))
        activity.v<RecyclerView>(R.id.rcv_live_index).getChildAt(1).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(indexes.data[1].desc, dialog.findViewById<TextView>(R.id.tv_desc).text)
        assertEquals("东城区", dialog.findViewById<TextView>(R.id.tv_place).text)
    }

    private fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 1080, view.measuredHeight)
    }

    @Test
    fun day15CountsCoolingAndRainDaysAndOpensTheRainDays() {
        // No city and a ready check that always passes, because this test supplies the weather
        // itself instead of loading it.
        val activity = start(Day15Activity::class.java, null) { true }
        val forecast = listOf(
            day("2024-03-01", "晴", 20, 12), day("2024-03-02", "小雨", 17, 9), day("2024-03-03", "阴", 18, 9),
            day("2024-03-04", "雷阵雨", 14, 6), day("2024-03-05", "阴", 14, 8), day("2024-03-06", "晴", 12, 6),
            day("2024-03-07", "晴", 15, 10)
        )
        val weather = ZNWeather().apply {
            weatherProvider = "moji"
            mojiData = MojiDataBean().apply {
                this.forecast = forecast.toMutableList()
                condition = MojiConditionBean().apply { updatetime = "2024-03-02 08:00:00"; sunRise = "2024-03-02 06:10:00" }
                aqi = MojiAqiBean().apply { value = "120" }
            }
        }
        // Setting a LiveData value on the main thread delivers it to active observers
        // synchronously, so the views are already updated when this line returns.
        activity.mViewModel.weatherLiveData.value = weather
        // 20→17 and 18→14 drop by 3 or more, 14→12 only by 2; the lowest (6) is first on 03-04, the tie on 03-06 keeps it.
        assertEquals("2天降温", activity.v<TextView>(R.id.tv_sumday).text)
        assertEquals("最低温将于03月04日前后出现", activity.v<TextView>(R.id.tv_min_time).text)
        assertEquals("2天有雨", activity.v<TextView>(R.id.tv_sumday_rain).text)
        // An aqi of 120 gives the label shown, followed by the value.
        assertEquals("轻度污染120", activity.v<TextView>(R.id.tv_contaminate).text)
        assertEquals("2024年3月", activity.v<TextView>(R.id.tv_month).text)
        assertEquals("正月廿二", activity.v<TextView>(R.id.tv_lunarDay).text)
        assertEquals(View.GONE, activity.v<View>(R.id.linechartview).visibility)
        assertEquals(View.GONE, activity.v<View>(R.id.linechartrainview).visibility)

        layOut(activity.v<RecyclerView>(R.id.recyclerView))
        // Tapping the third row selects only that day. Its night low of 9 and day high of 18 give
        // the range 9~18°.
        activity.v<RecyclerView>(R.id.recyclerView).getChildAt(2).performClick()
        val days = (activity.v<RecyclerView>(R.id.recyclerView).adapter as YZWeather45DayAdapter).data
        assertEquals(listOf(false, false, true, false, false, false, false), days.map { it.selected })
        assertEquals("9~18°", activity.v<TextView>(R.id.tv_temp).text)
        // With this day selected, the pollution row is kept in the layout but made invisible.
        assertEquals(View.INVISIBLE, activity.v<View>(R.id.ll_contaminate).visibility)

        activity.v<TextView>(R.id.tv_sumday_rain).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(YZRainDetailActivity::class.java.name, started.component!!.className)
        val detail = Robolectric.buildActivity(YZRainDetailActivity::class.java, started).setup().get()
        val list = detail.findViewById<RecyclerView>(R.id.recyclerView)
        // Only the days whose condition contains 雨 reach the rain page, in forecast order.
        assertEquals(listOf("小雨", "雷阵雨"), (list.adapter as YZWeatherRainAdapter).data.map { it.conditionDay })
    }

    @Test
    fun day15OfflineShowsTheFailurePanelAndAMalformedAnswerTheServiceError() {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing the active network makes the load fail at once, before any request is made.
        shadowOf(manager).setActiveNetworkInfo(null)
        val offline = start(Day15Activity::class.java, place("北京", "北京", "东城区")) { true }
        assertEquals(View.VISIBLE, offline.v<View>(R.id.rl_network_fail).visibility)
        assertEquals(View.GONE, offline.v<View>(R.id.sl_suc).visibility)
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast())
        // The rain days page shows its no-network state over the list.
        val rain = Robolectric.buildActivity(YZRainDetailActivity::class.java).setup().get()
        assertEquals(2, rain.findViewById<android.view.ViewGroup>(R.id.fy_content).childCount)

        val activity = start(Day15Activity::class.java, null) { true }
        // A moji answer with one day and no condition or aqi yields the service error toast
        // instead of filling the page.
        activity.mViewModel.weatherLiveData.value = ZNWeather().apply {
            weatherProvider = "moji"
            mojiData = MojiDataBean().apply { forecast = listOf(day("2024-03-01", "晴", 20, 12)) }
        }
        assertEquals("服务异常，请稍后重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun airQualityShowsTheAqiOfTheCityAsked() {
        val params = mutableMapOf<String, Any>("province" to "上海", "city" to "上海", "area" to "黄浦区")
        // The expected aqi is read from the same stub endpoint the screen uses.
        val expected = runBlocking { ApiClient(1).getApi().getWeather(mutableMapOf(), params) }.data!!.mojiData!!.aqi!!.value!!.toInt()
        val activity = start(AirQualityFragment::class.java, place("上海", "上海", "黄浦区")) { it.v<TextView>(R.id.tv_aqi_level).text.isNotEmpty() }
        assertEquals(AqiLevels.getLevel(expected), activity.v<TextView>(R.id.tv_aqi_level).text)
        assertEquals(expected.toFloat(), activity.v<AirQualityView>(R.id.aqv).value)
        // The level and the gauge value are set at once, but the number text and the sweep only
        // reach their final values after two seconds of idling.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals("$expected", activity.v<TextView>(R.id.tv_aqi_value).text)
        assertTrue(activity.v<AirQualityView>(R.id.aqv).progressSweep > 0)
    }
}
