/*
 * Shows one place's air quality. initView reads the place from the intent and sets the title, and
 * initData asks the weather view model for that place's weather. The observer takes the AQI from
 * the result and draws it on the gauge with its level label. Without a place no request is sent,
 * and a result without a numeric AQI only shows a toast.
 */
package com.th.weather.risingsun.ui.weather

import android.os.Bundle
import com.base.library.core.utils.AqiLevels
import com.base.library.core.utils.ResourceMapper
import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.ZNAdressManagerBean
import com.th.weather.risingsun.bean.weather.ZNWeather
import com.th.weather.risingsun.ui.base.WGBaseVMActivity
import com.th.weather.risingsun.ui.weather.view.AirQualityView
import com.th.weather.risingsun.util.ToastUtils
import com.th.weather.risingsun.vm.WeatherViewModelYZ
import kotlinx.android.synthetic.main.activity_air_quality.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import kotlin.math.roundToInt

/**
 * The air quality of the city in the "city" extra: its AQI on the gauge and its level.
 */
class AirQualityFragment : WGBaseVMActivity<WeatherViewModelYZ>() {

    /**
     * Set in initView; null if the intent carried no "city" extra.
     */
    private var address: ZNAdressManagerBean? = null

    override fun getLayoutId(): Int = R.layout.activity_air_quality

    override fun createViewModel(): WeatherViewModelYZ = getViewModel()

    override fun observeViewModel() {
        mViewModel.weatherLiveData.observe(this) { data ->
            val aqi = ((data as? ZNWeather)?.mojiData?.aqi?.value)?.toIntOrNull()
            if (aqi == null) ToastUtils.show("服务异常，请稍后重试") else showAqi(aqi)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra leaves address null, which initData then treats as nothing to load.
        address = intent.getSerializableExtra("city") as ZNAdressManagerBean?
        tv_title.text = address?.run { district?.takeIf { it.isNotEmpty() } ?: city?.takeIf { it.isNotEmpty() } ?: province } ?: ""
        iv_back.setOnClickListener { finish() }
    }

    override fun initData() {
        // With no place there is no request, so the gauge stays unset.
        val adress = address ?: return
        // The place is sent as form fields, with the same header and province/city/area keys the
        // city pages use.
        val headers = mutableMapOf<String, Any>("Content-Type" to "application/x-www-form-urlencoded")
        val params = mutableMapOf<String, Any>(
            "province" to (adress.province ?: ""), "city" to (adress.city ?: ""), "area" to (adress.district ?: "")
        )
        mViewModel.loadWeather(headers, params)
    }

    private fun showAqi(aqi: Int) {
        // The level name is used both as the label text and as the key for its background.
        val level = AqiLevels.getLevel(aqi)
        tv_aqi_level.text = level
        tv_aqi_level.setBackgroundResource(ResourceMapper.toResId(level))
        aqv.value = aqi.toFloat()
        aqv.setTextView(tv_aqi_value)
        // The label is time multiplied by value, rounded. For example, time 0.5 and value 120 give
        // "60".
        aqv.formatter = AirQualityView.ValueFormatter { time, value, _ -> (time * value).roundToInt().toString() }
        // The sweep lasts 1000 ms.
        aqv.startAnimation(aqv.SweepAnimation().apply { duration = 1000 })
    }
}
