/*
 * Shows a multi-day forecast for one address passed in the launching intent, and lets the user tap
 * a day to re-fill the header with that day's values. initView reads the address and calls
 * refreshTitle, which checks the network and asks the view model for weather. observeViewModel
 * then receives the reply. For the "moji" provider it fills the header from the forecast entry at
 * index 1, and builds the day list, the cooling and rain summaries with their charts, the AQI line
 * and the live-index grid. Clicks on days, index cells and summary counts reuse the fields set
 * while rendering.
 */
package com.th.weather.risingsun.ui.weather

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.core.dialog.LiveIndexDetailDialog
import AppHolder.base.core.common.ext.runOnActivity
import com.base.library.core.utils.AqiLevels
import com.th.weather.risingsun.util.CacheUtils
import com.base.library.core.utils.DateUtils
import com.base.library.core.utils.LunarUtils
import com.th.weather.risingsun.util.NetworkUtils
import com.base.library.core.utils.ResourceMapper
import com.th.weather.risingsun.util.StatusBarUtil
import com.th.weather.risingsun.util.ToastUtils
import com.th.weather.risingsun.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.th.weather.risingsun.ad.AdLoader
import com.th.weather.risingsun.R
import com.th.weather.risingsun.adapter.KKLiveIndexAdapter
import com.th.weather.risingsun.adapter.YZWeather45DayAdapter
import com.th.weather.risingsun.bean.LiveIndexBean
import com.th.weather.risingsun.bean.ZNAdressManagerBean
import com.th.weather.risingsun.bean.weather.MojiDataBean
import com.th.weather.risingsun.bean.weather.MojiForecastBean
import com.th.weather.risingsun.bean.weather.MojiLiveIndexBean
import com.th.weather.risingsun.bean.weather.ZNDataBean
import com.th.weather.risingsun.bean.weather.ZNWeather
import com.th.weather.risingsun.ui.base.WGBaseVMActivity
import com.th.weather.risingsun.vm.WeatherViewModelYZ
import kotlinx.android.synthetic.main.activity_day15.*
import org.jetbrains.anko.backgroundResource
import org.koin.androidx.viewmodel.ext.android.getViewModel

class Day15Activity : WGBaseVMActivity<WeatherViewModelYZ>() {

    // ===== region 数据模型 =====

    private var znData: ZNDataBean? = null
    /**
     * Kept from the last rendered reply so that the live-index dialog can be given its forecast
     * list.
     */
    private var mojiData: MojiDataBean? = null
    /**
     * Read from the "city" intent extra in initView. This must happen before refreshTitle runs,
     * because the title and the request parameters both come from it.
     */
    private var selectedAddress: ZNAdressManagerBean? = null
    /**
     * Rebuilt during each render and shared with the grid adapter. onLiveIndexClick indexes into
     * it with the adapter position.
     */
    private var liveIndexList: MutableList<LiveIndexBean>? = null
    /**
     * The same list object is handed to the day adapter. The selected flags that onForecastClick
     * sets on its elements are therefore what the adapter draws.
     */
    private val forecastList = mutableListOf<MojiForecastBean>()

    // ===== region 数据请求 =====

    private fun refreshTitle() {
        // With no address, a live network does nothing: no views are toggled and no request is
        // made.
        if (NetworkUtils.isNetworkAvailable()) {
            selectedAddress?.let { adress ->
                tv_title.text = when {
                    !adress.district.isNullOrEmpty() -> adress.district
                    !adress.city.isNullOrEmpty() -> adress.city
                    else -> adress.province ?: ""
                }
                // Shows the content and hides the failure panel before requesting. A later
                // tv_try_again tap reruns this same check.
                sl_suc.visibility = View.VISIBLE
                rl_network_fail.visibility = View.GONE
                requestWeather()
            }
        } else {
            sl_suc.visibility = View.GONE
            rl_network_fail.visibility = View.VISIBLE
            ToastUtils.show("网络不可用")
        }
    }

    private fun requestWeather() {
        val headers = mutableMapOf<String, Any>()
        headers["Content-Type"] = "application/x-www-form-urlencoded"
        val params = mutableMapOf<String, Any>()
        // These !! assertions hold because refreshTitle calls this only inside
        // selectedAddress?.let. A missing part of the address is sent as an empty string.
        params["province"] = selectedAddress!!.province ?: ""
        params["city"] = selectedAddress!!.city ?: ""
        params["area"] = selectedAddress!!.district ?: ""
        mViewModel.loadWeather(headers, params)
    }

    // ===== region ViewModel 观察 =====

    override fun createViewModel(): WeatherViewModelYZ = getViewModel()

    @SuppressLint("SetTextI18n")
    override fun observeViewModel() {
        // The emitted value is tested by type. An Exception shows a toast, a ZNWeather is rendered
        // by provider, and any other value is ignored.
        mViewModel.weatherLiveData.observe(this) { data ->
            if (data == null) return@observe
            // Every !!, index and toInt below runs inside this try. A null field or a non-numeric
            // string ends the render with the same toast, and any views already set keep their new
            // values.
            try {
                when (data) {
                    is Exception -> ToastUtils.show("服务异常，请稍后重试")
                    is ZNWeather -> {
                        // Only "moji" replies are drawn. An "hf" reply, or any other provider
                        // string, leaves the screen as it was.
                        when (data.weatherProvider) {
                            "hf" -> {}
                            "moji" -> {
                                if (data.mojiData == null) return@observe
                                mojiData = data.mojiData
                                // The header reads index 1 of the forecast as received, before
                                // anything is sorted. The day list, by contrast, marks index 1 of
                                // its sorted copy.
                                tv_condition.text = data.mojiData?.forecast!![1].conditionDay
                                iv_now_weather.setImageResource(AqiLevels.getIcon(data.mojiData?.forecast?.get(1)?.conditionIdDay!!.toInt()))

                                // The smaller of night and day temperature comes first. For
                                // example, night 12 and day 20 give "12~20°", and night 20 with
                                // day 12 give the same.
                                tv_temp.text = "${minOf(data.mojiData?.forecast?.get(1)?.tempNight!!.toInt(), data.mojiData?.forecast?.get(1)?.tempDay!!.toInt())}~${
                                    maxOf(
                                        data.mojiData?.forecast?.get(
                                            1
                                        )?.tempNight!!.toInt(), data.mojiData?.forecast?.get(1)?.tempDay!!.toInt()
                                    )
                                }°"

                                tv_wind_level.text = "${data.mojiData?.condition!!.windLevel}级"
                                tv_wind_dir.text = data.mojiData?.condition!!.windDir.toString()
                                tv_humidity.text = "${data.mojiData?.condition!!.humidity}%"
                                tv_sunrise_time.text = DateUtils.dateToStr(
                                    DateUtils.parse(data.mojiData?.condition?.sunRise, "yyyy-MM-dd HH:mm:ss"),
                                    "HH:mm"
                                )

                                tv_sunset_time.text = DateUtils.dateToStr(
                                    DateUtils.parse(data.mojiData?.condition?.sunSet, "yyyy-MM-dd HH:mm:ss"),
                                    "HH:mm"
                                )

                                // The moon phase of entry 1 is mapped to a name and shown in
                                // tv_pressure. A null moon phase leaves the text null.
                                tv_pressure.text =
                                    data.mojiData?.forecast!![1].moonphase?.let { AqiLevels.moonPhaseName(it) }

                                // Takes the status of the live-index item with code 21, and the
                                // last match across all groups wins. If no such item exists, or
                                // its status is empty, the condition's uvi value is used with the
                                // "级" suffix.
                                var backupLevel: CharSequence? = ""
                                data.mojiData?.liveIndex?.forEach { (key, dataValue) ->
                                    if (dataValue.isNotEmpty()) {
                                        for (item in dataValue) {
                                            if (item.code == 21) backupLevel = item.status!!
                                        }
                                    }
                                }
                                if (backupLevel.isNullOrEmpty()) {
                                    backupLevel = "${data.mojiData?.condition!!.uvi}级"
                                }

                                tv_uvi.text = backupLevel

                                setupForecastList(data.mojiData?.forecast!! as MutableList<MojiForecastBean>)

                                setupDailySummary(data.mojiData?.forecast!! as MutableList<MojiForecastBean>)

                                setupRainSummary(data.mojiData?.forecast!! as MutableList<MojiForecastBean>)

                                // The update time is parsed with the default full date-time
                                // pattern of updateDateHeader.
                                updateDateHeader(data.mojiData?.condition!!.updatetime)
                                // The AQI value is parsed three times. Its level string also picks
                                // the drawable passed to showPollution.
                                showPollution(
                                    data.mojiData?.aqi!!.value!!.toInt(),
                                    AqiLevels.getLevel(data.mojiData?.aqi!!.value!!.toInt()),
                                    ResourceMapper.toResId(AqiLevels.getLevel(data.mojiData?.aqi!!.value!!.toInt()))
                                )

                                // Each non-empty group replaces liveIndexList with a fresh list
                                // and rebinds the grid. After the loop, the grid and the list hold
                                // only the last non-empty group.
                                data.mojiData?.liveIndex?.forEach { (key, dataValue) ->
                                    if (dataValue.isNotEmpty()) {
                                        liveIndexList = mutableListOf()
                                        for (item in dataValue) {
                                            when (item.code) {
                                                5 -> addLiveIndex(item, R.mipmap.ic_index_5, R.mipmap.bg_index_5)
                                                12 -> addLiveIndex(item, R.mipmap.ic_index_12, R.mipmap.bg_index_12)
                                                14 -> addLiveIndex(item, R.mipmap.ic_index_14, R.mipmap.bg_index_14)
                                                // Codes 18 and 32 get fixed Chinese titles. The
                                                // other mapped codes use the item's own name through
                                                // addLiveIndex, and unmapped codes are dropped.
                                                18 -> liveIndexList?.add(
                                                    LiveIndexBean(
                                                        "污染指数",
                                                        item.status,
                                                        R.mipmap.ic_index_18,
                                                        R.mipmap.bg_index_18,
                                                        item.desc
                                                    )
                                                )

                                                20 -> addLiveIndex(item, R.mipmap.ic_index_20, R.mipmap.bg_index_20)
                                                21 -> addLiveIndex(item, R.mipmap.ic_index_21, R.mipmap.bg_index_21)
                                                26 -> addLiveIndex(item, R.mipmap.ic_index_26, R.mipmap.bg_index_26)
                                                32 -> liveIndexList?.add(
                                                    LiveIndexBean(
                                                        "过敏指数",
                                                        item.status,
                                                        R.mipmap.ic_index_32,
                                                        R.mipmap.bg_index_32,
                                                        item.desc
                                                    )
                                                )

                                                else -> {}
                                            }
                                        }
                                        setupLiveIndexList()
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                ToastUtils.show("服务异常，请稍后重试")
            }
        }
    }

    // ===== 可选择天气 =====

    private fun setupForecastList(mojiForecasts: MutableList<MojiForecastBean>) {
        forecastList.clear()
        forecastList.addAll(mojiForecasts)
        // Sorting uses MojiForecastBean's own ordering. The forecast starts yesterday, so the
        // entry at index 1, today's, starts selected, as the header shows it.
        forecastList.sort()
        // A list of fewer than two entries throws here.
        forecastList[1].selected=true

        // A new adapter is bound on every reply, so no old selection state carries over. Clicks
        // route to onForecastClick with the adapter position.
        val adapter = YZWeather45DayAdapter()
        recyclerView.adapter = adapter
        adapter.setNewData(forecastList)
        adapter.setOnItemClickListener { a, v, p -> onForecastClick(a, v, p) }
    }

    // ===== 空气质量 =====

    @SuppressLint("SetTextI18n")
    private fun showPollution(value: Int, aqiLevel: String?, colorResId: Int) {
        // The level text and the number are joined with no separator, for example level text
        // followed by 85.
        tv_contaminate.text = "$aqiLevel$value"
        // The drawable is set as the background of iv_contaminate, not as its image source.
        iv_contaminate.backgroundResource = colorResId
    }

    // ===== 生活指数 =====

    private fun addLiveIndex(item: MojiLiveIndexBean, iconRes: Int, colorRes: Int) {
        // Adds to the list only when one exists. Before the first non-empty group is seen,
        // liveIndexList is null and the call does nothing.
        liveIndexList?.add(LiveIndexBean(item.name, item.status, iconRes, colorRes, item.desc))
    }

    private fun setupLiveIndexList() {
        // A two-column vertical grid. The layout manager and adapter are replaced each time a
        // group is bound.
        rcv_live_index.layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        val adapter = KKLiveIndexAdapter()
        rcv_live_index.adapter = adapter
        adapter.setNewData(liveIndexList)
        adapter.setOnItemClickListener { a, v, p -> onLiveIndexClick(a, v, p) }
    }

    // ===== 降温总结 =====

    private fun setupDailySummary(mojiForecasts: MutableList<MojiForecastBean>) {
        // The sorted copy only feeds the chart. The cooling count below walks mojiForecasts in the
        // order received.
        val dayWeatherList = mutableListOf<MojiForecastBean>()
        dayWeatherList.addAll(mojiForecasts)
        dayWeatherList.sort()
        var rainListOf = mutableListOf<MojiForecastBean>()
        var sumDay = 0
        var mintime = ""
        var lastWeather: MojiForecastBean? = null
        var todayMin = 0
        // 相邻两天白天温度下降 3 度及以上记为一次降温，同时记录最低温出现的日期
        mojiForecasts.forEach {
            val previous = lastWeather
            when {
                previous == null -> {
                    // The first entry seeds the lowest temperature and its date. Later entries
                    // replace them only when strictly lower, so a tie keeps the earlier date.
                    todayMin = minOf(it.tempDay!!.toInt(), it.tempNight!!.toInt())
                    mintime = DateUtils.dateToStr(DateUtils.parse(it.predictDate, "yyyy-MM-dd"), "MM月dd日")
                }

                else -> {
                    if ((previous.tempDay!!.toInt() - it.tempDay!!.toInt()) >= 3) {
                        rainListOf.add(it)
                        sumDay++
                    }
                    if ((todayMin - minOf(it.tempDay!!.toInt(), it.tempNight!!.toInt())) > 0) {
                        todayMin = minOf(it.tempDay!!.toInt(), it.tempNight!!.toInt())
                        mintime = DateUtils.dateToStr(DateUtils.parse(it.predictDate, "yyyy-MM-dd"), "MM月dd日")
                    }
                }
            }
            lastWeather = it
        }
        tv_sumday.text = "$sumDay" + "天降温"
        tv_sumday_2.text = "$sumDay"
        tv_min_time.text = "最低温将于" + mintime + "前后出现"
        // The listener is registered again on every render and captures that render's count and
        // day list.
        ClickUtils.setOnClick(tv_sumday, object : ClickUtils.OnClickListener {
            override fun onClick() {
                // Both cache flags are written before the zero check, so they are set even when
                // there is nothing to show.
                runOnActivity(this@Day15Activity) requestPermission@{
                    CacheUtils.put("isFirst", true)
                    CacheUtils.put("isFirst1", true)
                    if (sumDay == 0) return@requestPermission

                    // The cooling days are handed to the same detail screen that the rain summary
                    // opens.
                    YZRainDetailActivity.launch(this@Day15Activity, rainListOf, selectedAddress)
                }
            }
        })

        // The chart needs at least 8 days. With fewer, it is hidden and not given any data.
        if (dayWeatherList.size < 8) {
            linechartview.visibility = View.GONE
        } else {
            linechartview.visibility = View.VISIBLE
            linechartview.setData(dayWeatherList)
        }
    }

    // ===== 降雨总结 =====

    private fun setupRainSummary(mojiForecasts: MutableList<MojiForecastBean>) {
        val dayWeatherList = mutableListOf<MojiForecastBean>()
        var rainListOf = mutableListOf<MojiForecastBean>()
        dayWeatherList.addAll(mojiForecasts)
        dayWeatherList.sort()
        var sumDay = 0
        dayWeatherList.forEach {
            // A day counts as rainy when its daytime condition text contains "雨". A null
            // conditionDay throws, and the render's catch handles it.
            if (it.conditionDay!!.contains("雨")) {
                rainListOf.add(it)
                sumDay++
            }
        }

        tv_sumday_rain.text = "$sumDay" + "天有雨"
        tv_sumday_rain_2.text = "$sumDay"
        ClickUtils.setOnClick(tv_sumday_rain, object : ClickUtils.OnClickListener {
            override fun onClick() {
                runOnActivity(this@Day15Activity) requestPermission@{
                    CacheUtils.put("isFirst", true)
                    CacheUtils.put("isFirst1", true)
                    if (sumDay == 0) return@requestPermission

                    YZRainDetailActivity.launch(this@Day15Activity, rainListOf, selectedAddress)
                }
            }
        })

        // The same 8-day threshold as the cooling chart applies here.
        if (dayWeatherList.size < 8) {
            linechartrainview.visibility = View.GONE
        } else {
            linechartrainview.visibility = View.VISIBLE

            linechartrainview.setData(dayWeatherList)
        }
    }

    // ===== region 点击事件 =====

    /**
     * 每日天气列表点击
     */
    private fun onForecastClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // All flags are cleared and only the tapped entry is set, so exactly one day is selected.
        // The full notifyDataSetChanged then redraws every cell with its flag.
        runOnActivity(this) {
            adapter.data.forEach { (it as MojiForecastBean).selected = false }
            (adapter.data[position] as MojiForecastBean).selected = true
            // getItem returns the same element that was just flagged, so the header shows the day
            // that is now highlighted.
            val weather = adapter.getItem(position) as MojiForecastBean
            updateDayView(weather)
            // The AQI block comes from the current reading, so it shows only for today, at index
            // 1. INVISIBLE keeps its space so the header does not shift.
            if (position == 1) ll_contaminate.visibility = View.VISIBLE
            else ll_contaminate.visibility = View.INVISIBLE
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 只更新tab上的天气展示
     */
    @SuppressLint("SetTextI18n")
    private fun updateDayView(weather: MojiForecastBean) {
        // The min~max order used by the initial render also applies to the chosen day.
        tv_temp.text = "${minOf(weather.tempNight!!.toInt(), weather.tempDay!!.toInt())}~${
            maxOf(
                weather.tempNight!!.toInt(), weather.tempDay!!.toInt()
            )
        }°"

        // Forecast dates carry no time, so the shorter pattern replaces the default one.
        updateDateHeader(weather.predictDate, "yyyy-MM-dd")

        tv_condition.text = weather.conditionDay
        iv_now_weather.setImageResource(AqiLevels.getIcon(weather.conditionIdDay!!.toInt()))
        tv_wind_level.text = "${weather.windLevelDay}级"
        tv_wind_dir.text = weather.windDirDay
        tv_humidity.text = "${weather.humidity}%"

        tv_sunrise_time.text = DateUtils.dateToStr(DateUtils.parse(weather.sunrise, "yyyy-MM-dd HH:mm:ss"), "HH:mm")
        tv_sunset_time.text = DateUtils.dateToStr(DateUtils.parse(weather.sunset, "yyyy-MM-dd HH:mm:ss"), "HH:mm")

        // tv_uvi shows the day's night temperature here, while the initial render gives it a
        // live-index status or a uvi level.
        tv_uvi.text = "${weather.tempNight}°"

        tv_pressure.text = weather.moonphase?.let { AqiLevels.moonPhaseName(it) }
    }

    /**
     * 更新日期相关信息，如农历，日期
     */
    @SuppressLint("SetTextI18n")
    private fun updateDateHeader(date: String?, fromPattern: String = "yyyy-MM-dd HH:mm:ss") {
        // The date is split into year, month and day. Those three numbers feed the lunar
        // conversion, whose first two parts are joined for tv_lunarDay.
        val datem = DateUtils.parse(date, fromPattern)
        val split = DateUtils.splitDate(datem)
        val lunar = LunarUtils.convert(split[0], split[1], split[2])

        tv_month.text = "${split[0]}年${split[1]}月"
        tv_day_date.text = "${split[1]}月${split[2]}日"
        tv_lunarDay.text = lunar[0] + lunar[1]
        // The weekday is computed from the raw date string, not from the parsed date.
        tv_update_time.text = "${split[1]}月${split[2]}日 " +
            DateUtils.getWeekday(date)
    }

    /**
     * 指数结果点击
     */
    private fun onLiveIndexClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The current title text is passed to the dialog, along with the tapped item, the znData
        // daily list and the moji forecast list, each of which may be null.
        val title = tv_title.text.toString()
        val item = liveIndexList?.get(position)
        LiveIndexDetailDialog(
            this,
            title,
            item,
            znData?.forecastsDaily?.dailyForecasts,
            mojiData?.forecast
        ).show()
    }

    // ===== region 生命周期 =====

    override fun getLayoutId(): Int = R.layout.activity_day15

    override fun initView(savedInstanceState: Bundle?) {
        // These cache flags are written on every launch, before any data is requested.
        CacheUtils.put("is_weather", true)
        CacheUtils.put("isFirst", true)
        selectedAddress = intent.getSerializableExtra("city") as ZNAdressManagerBean?
        StatusBarUtil.setStatusBarPadding(this, rl_title)
        refreshTitle()
        // Retry reruns the full network check and request, so the failure panel is swapped back
        // out only when the network is available.
        ClickUtils.setOnClick(tv_try_again, object : ClickUtils.OnClickListener {
            override fun onClick() {
                refreshTitle()
            }
        })
        ClickUtils.setOnClick(ibn_back, object : ClickUtils.OnClickListener {
            override fun onClick() {
                finish()
            }
        })

        // The ad is loaded into fl_a right away, without waiting for the weather request.
        AdLoader.load(this, fl_a)
    }

    override fun initData() {}
    // ===== endregion =====
}
