package com.th.weather.risingsun.ui.weather

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.core.utils.AqiLevels
import com.base.library.core.utils.DateUtils
import com.base.library.core.utils.ResourceMapper
import com.th.weather.risingsun.R
import com.th.weather.risingsun.adapter.KKLiveIndexAdapter
import com.th.weather.risingsun.adapter.YZWeather45DayAdapter
import com.th.weather.risingsun.bean.LiveIndexBean
import com.th.weather.risingsun.bean.MessageEvent
import com.th.weather.risingsun.bean.ZNAdressManagerBean
import com.th.weather.risingsun.bean.weather.MojiDataBean
import com.th.weather.risingsun.bean.weather.MojiForecastBean
import com.th.weather.risingsun.bean.weather.ZNDataBean
import com.th.weather.risingsun.bean.weather.ZNWeather
import com.th.weather.risingsun.ui.base.WGBaseFragment
import com.th.weather.risingsun.util.AddressManager
import com.th.weather.risingsun.util.ClickUtils
import com.th.weather.risingsun.util.NetworkUtils
import com.th.weather.risingsun.util.ToastUtils
import com.th.weather.risingsun.vm.WeatherViewModelYZ
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener
import kotlinx.android.synthetic.main.kk_fragment_weather_city.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel
import kotlin.jvm.internal.Ref

/**
 * One saved city's weather in KKWeatherFragment's pager: the current condition, the AQI, today,
 * tomorrow and the coming days, the rain-day and cooling-day counts and the living indexes.
 */
class KKWeatherCityFragment : WGBaseFragment() {

    var cityAddress: ZNAdressManagerBean? = null

    /** The place's district, city and province: the index dialog's title takes the first non-empty one. */
    var district: String = ""
    var city: String = ""
    var province: String = ""

    var liveIndexes: MutableList<LiveIndexBean>? = null
    var weatherData: ZNDataBean? = null
    var mojiData: MojiDataBean? = null

    private val mViewModel: WeatherViewModelYZ by lazy { getViewModel() }

    // Read by the rain and cooling actions when tapped, so each load only rewrites them.
    private val sumRainDay = Ref.IntRef()
    private val rainListOf = Ref.ObjectRef<MutableList<MojiForecastBean>>().apply { element = mutableListOf() }
    private val sumDay = Ref.IntRef()
    private val sunListOf = Ref.ObjectRef<MutableList<MojiForecastBean>>().apply { element = mutableListOf() }

    override fun getLayoutId(): Int = R.layout.kk_fragment_weather_city

    override fun initView() {
        cityAddress = arguments?.getSerializable(ARG_ADDRESS) as ZNAdressManagerBean?
        cityAddress?.let {
            district = it.district
            city = it.city ?: ""
            province = it.province ?: ""
        }

        refreshLayout.setOnRefreshListener { RefreshAction(this, it).invoke() }
        // The parent's title bar hides, and paging stops, while the refresh header is pulled down.
        refreshLayout.setOnMultiListener(object : SimpleMultiListener() {
            override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {
                (parentFragment as? KKWeatherFragment)?.setHeaderHidden(offset > 0)
            }
        })
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ -> onPageScroll(scrollY) })

        onTap(tv_try_again, ReloadAction(this))
        onTap(ll_now, OpenDetailsAction(this))
        onTap(tv_aqi, OpenAirQualityAction(this))
        onTap(ll_now_detail, NoOpAction)
        onTap(tv_update_time, NoOpAction)
        onTap(ll_today, OpenDay15Action(this))
        onTap(ll_tomorrow, OpenDay15Action(this))
        onTap(tv_day15, OpenDay15Action(this))
        onTap(tv_sumday_rain, ShowRainDetailAction(sumRainDay, this, rainListOf))
        onTap(tv_sumday, ShowSunDetailAction(sumDay, this, sunListOf))

        rcv_days.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        rcv_days.adapter = YZWeather45DayAdapter().apply { setOnItemClickListener { _, _, _ -> OpenDay15Action(this@KKWeatherCityFragment).invoke() } }
        rcv_live_index.layoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
        rcv_live_index.adapter = KKLiveIndexAdapter().apply { setOnItemClickListener { _, _, p -> ShowIndexDetailAction(this@KKWeatherCityFragment, p).invoke() } }
        // Last, as a view model kept over a recreation hands its weather on at once.
        mViewModel.weatherLiveData.observe(viewLifecycleOwner) { showWeather(it) }
    }

    override fun initData() {
        reloadWeather()
    }

    private fun onTap(view: View, action: () -> Unit) = ClickUtils.setOnClick(view, ClickUtils.OnClickListener { action() })

    /** The parent's title bar is clear with the page at its top and solid once the header has scrolled by. */
    private fun onPageScroll(scrollY: Int) {
        when {
            scrollY == 0 -> EventBus.getDefault().post(MessageEvent(-1, "scrollUp"))
            scrollY >= ll_now.height -> EventBus.getDefault().post(MessageEvent(-1, "scrollDown"))
            else -> (parentFragment as? KKWeatherFragment)?.updateToolbarAlpha(ll_now.height, scrollY)
        }
    }

    /** Shows the content and asks for the weather again, or the failure panel when offline. */
    fun reloadWeather() {
        if (NetworkUtils.isNetworkAvailable()) {
            showFailure(false)
            refreshData()
        } else {
            showFailure(true)
            ToastUtils.show("网络不可用")
        }
    }

    /** Asks for the city's weather in the province/city/area form that Day15Activity sends. */
    fun refreshData() {
        val adress = cityAddress ?: return
        val headers = mutableMapOf<String, Any>("Content-Type" to "application/x-www-form-urlencoded")
        val params = mutableMapOf<String, Any>(
            "province" to (adress.province ?: ""), "city" to (adress.city ?: ""), "area" to adress.district
        )
        mViewModel.loadWeather(headers, params)
    }

    /** This city's details: its 15-day forecast. */
    fun openDetails() {
        val intent = Intent(requireActivity(), Day15Activity::class.java)
        intent.putExtra("city", cityAddress)
        startActivity(intent)
    }

    private fun showFailure(failed: Boolean) {
        rl_network_fail.visibility = if (failed) View.VISIBLE else View.GONE
        refreshLayout.visibility = if (failed) View.GONE else View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    private fun showWeather(data: Any) {
        val moji = (data as? ZNWeather)?.mojiData
        // A failed request, or an answer this page can't read, leaves the failure panel to retry from.
        val forecast = moji?.forecast
        if (moji?.condition == null || forecast == null || forecast.size < 3) return showFailure(true)
        showFailure(false)
        weatherData = data.hfData
        mojiData = moji

        val now = moji.condition!!
        iv_now_weather.setImageResource(AqiLevels.getIcon(now.conditionId?.toIntOrNull() ?: -1))
        tv_now_temp.text = "${now.temp}°"
        tv_now_condition.text = now.condition
        tv_humidity.text = "湿度 ${now.humidity}%"
        tv_wind.text = "${now.windDir} ${now.windLevel}级"
        tv_update_time.text = DateUtils.dateToStr(DateUtils.parse(now.updatetime, "yyyy-MM-dd HH:mm:ss"), "HH:mm") + " 更新"
        moji.aqi?.value?.toIntOrNull()?.let {
            val level = AqiLevels.getLevel(it)
            tv_aqi.text = "$level $it"
            tv_aqi.setBackgroundResource(ResourceMapper.toResId(level))
        }

        // The forecast starts yesterday: index 1 is today, 2 tomorrow.
        val days = forecast.sorted()
        tv_today.text = dayText(days[1])
        tv_tomorrow.text = dayText(days[2])
        // The city manager's row shows today's icon (condition codes: type 1) and range.
        cityAddress?.let { AddressManager.saveWeather(it, 1, days[1].conditionIdDay?.toIntOrNull() ?: -1, tempRange(days[1])) }
        (rcv_days.adapter as YZWeather45DayAdapter).setNewData(days.drop(1).toMutableList())

        countRainDays(days)
        countCoolingDays(forecast)
        showLiveIndexes(moji)
    }

    private fun dayText(day: MojiForecastBean) = "${day.conditionDay} ${tempRange(day)}"

    private fun tempRange(day: MojiForecastBean) =
        "${minOf(day.tempDay!!.toInt(), day.tempNight!!.toInt())}~${maxOf(day.tempDay!!.toInt(), day.tempNight!!.toInt())}°"

    /** As Day15Activity counts them: the days whose daytime condition holds "雨". */
    private fun countRainDays(days: List<MojiForecastBean>) {
        rainListOf.element = days.filter { it.conditionDay!!.contains("雨") }.toMutableList()
        sumRainDay.element = rainListOf.element.size
        tv_sumday_rain.text = "${sumRainDay.element}天有雨"
    }

    /** As Day15Activity counts them: in the order received, a daytime temperature 3 or more below the day before. */
    private fun countCoolingDays(forecast: List<MojiForecastBean>) {
        sunListOf.element = forecast.zipWithNext().filter { (previous, it) -> previous.tempDay!!.toInt() - it.tempDay!!.toInt() >= 3 }
            .map { it.second }.toMutableList()
        sumDay.element = sunListOf.element.size
        tv_sumday.text = "${sumDay.element}天降温"
    }

    private fun showLiveIndexes(moji: MojiDataBean) {
        val list = mutableListOf<LiveIndexBean>()
        moji.liveIndex?.values?.filter { it.isNotEmpty() }?.lastOrNull()?.forEach { item ->
            val art = INDEX_ART[item.code] ?: return@forEach
            val name = when (item.code) {
                18 -> "污染指数"
                32 -> "过敏指数"
                else -> item.name
            }
            list.add(LiveIndexBean(name, item.status, art.first, art.second, item.desc))
        }
        liveIndexes = list
        (rcv_live_index.adapter as KKLiveIndexAdapter).setNewData(list)
    }

    companion object {
        private const val ARG_ADDRESS = "address"

        /** Icon and background of each living index the page shows, by its code. */
        private val INDEX_ART = mapOf(
            5 to (R.mipmap.ic_index_5 to R.mipmap.bg_index_5),
            12 to (R.mipmap.ic_index_12 to R.mipmap.bg_index_12),
            14 to (R.mipmap.ic_index_14 to R.mipmap.bg_index_14),
            18 to (R.mipmap.ic_index_18 to R.mipmap.bg_index_18),
            20 to (R.mipmap.ic_index_20 to R.mipmap.bg_index_20),
            21 to (R.mipmap.ic_index_21 to R.mipmap.bg_index_21),
            26 to (R.mipmap.ic_index_26 to R.mipmap.bg_index_26),
            32 to (R.mipmap.ic_index_32 to R.mipmap.bg_index_32)
        )

        @Suppress("UNUSED_PARAMETER")
        fun newInstance(type: Int, address: ZNAdressManagerBean): KKWeatherCityFragment =
            KKWeatherCityFragment().apply { arguments = Bundle().apply { putSerializable(ARG_ADDRESS, address) } }
    }
}
