/*
 * Sends feedback through the holder's data source in the view model scope and posts a message to
 * feedbackResult for the screen to show.
 */
package com.th.weather.risingsun.vm

import AppHolder.WindLevelUtils.Scope.Scope.data.WeatherSingleHolder
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.th.weather.risingsun.bean.WGResultData
import com.th.weather.risingsun.bean.ZNFeedbackBean
import com.th.weather.risingsun.vm.base.YZBaseViewModel
import kotlinx.coroutines.launch

class FeedbackViewModelYZ(private val holder: WeatherSingleHolder) : YZBaseViewModel() {

    /** The message to show once the feedback is sent or has failed. */
    val feedbackResult = MutableLiveData<String>()

    fun submitFeedback(bean: ZNFeedbackBean) {
        viewModelScope.launch {
            // Success posts the server's message, or a default success text when it is null; any
            // error posts a fixed retry message.
            when (val result = holder.dataSource.feedback(bean)) {
                is WGResultData.Success -> feedbackResult.postValue(result.data ?: "提交成功")
                is WGResultData.Error -> feedbackResult.postValue("提交失败，请稍后重试")
            }
        }
    }
}
