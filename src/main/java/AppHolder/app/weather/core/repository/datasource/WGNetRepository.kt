/*
 * Sends user feedback and fetches weather forecasts, returning each outcome as a WGResultData.
 * Each public suspend method wraps its private request method in NetworkUtils.safeCall. The
 * request method builds a new ApiClient(1), makes the call, and turns a response code of 200 into
 * Success with the data. Any other code becomes Error holding an IOException with the server
 * message.
 */
package AppHolder.app.weather.core.repository.datasource

import android.util.Log
import com.th.weather.risingsun.api.ZNApiResult
import com.th.weather.risingsun.bean.WGResultData
import com.th.weather.risingsun.bean.ZNFeedbackBean
import com.th.weather.risingsun.bean.weather.ZNWeather
import java.io.IOException
import com.th.weather.risingsun.api.ApiClient
import com.th.weather.risingsun.util.NetworkUtils
import com.th.weather.risingsun.util.ToastUtils

/**
 * 网络请求仓库
 */
class WGNetRepository {
    /**
     * 用户反馈
     */
    suspend fun feedback(bean: ZNFeedbackBean): WGResultData<String> =
        NetworkUtils.safeCall { requestFeedback(bean) }

    /**
     * 获取天气预报信息
     */
    suspend fun getWeatherInfo(
        header: MutableMap<String, Any>,
        param: MutableMap<String, Any>
    ): WGResultData<ZNWeather> = NetworkUtils.safeCall { requestWeather(header, param) }

    /**
     * 请求反馈接口并处理响应
     */
    private suspend fun requestFeedback(bean: ZNFeedbackBean): WGResultData<String> {
        val response: ZNApiResult<String> = ApiClient(1).getApi().sendFeedback(bean)

        // Only code 200 counts as success, so a 201 or 401 response becomes Error whatever its
        // data holds.
        return if (response.code == 200) {
            WGResultData.Success(response.data)
        } else {
            // The server message is appended directly with no separator between it and the fixed
            // text.
            WGResultData.Error(IOException("Failed to get feedback" + response.message))
        }
    }

    /**
     * 请求天气接口并处理响应
     */
    private suspend fun requestWeather(
        headers: Map<String, Any>,
        param: MutableMap<String, Any>
    ): WGResultData<ZNWeather> {
        val response: ZNApiResult<ZNWeather> = ApiClient(1).getApi().getWeather(headers, param)
        Log.e("天气数据", "获取数据" + response.code)

        return if (response.code == 200) {
            WGResultData.Success(response.data)
        } else {
            // Only weather failures show the server message as a toast; feedback failures return
            // silently.
            ToastUtils.show(response.message)
            WGResultData.Error(IOException("Failed to get weather" + response.message))
        }
    }


}
