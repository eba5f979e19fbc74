package com.th.weather.risingsun.vm

import AppHolder.WindLevelUtils.Scope.Scope.data.WeatherSingleHolder
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.th.weather.risingsun.bean.WGResultData
import com.th.weather.risingsun.vm.base.YZBaseViewModel
import kotlinx.coroutines.launch

class WeatherViewModelYZ(private val holder: WeatherSingleHolder) : YZBaseViewModel() {

    /** A ZNWeather when the request succeeds, else the Exception that stopped it. */
    val weatherLiveData = MutableLiveData<Any>()

    /** params: province, city and area of the place. */
    fun loadWeather(headers: MutableMap<String, Any>, params: MutableMap<String, Any>) {
        viewModelScope.launch {
            when (val result = holder.dataSource.getWeatherInfo(headers, params)) {
                is WGResultData.Success -> weatherLiveData.postValue(result.data)
                is WGResultData.Error -> weatherLiveData.postValue(result.exception)
            }
        }
    }
}
