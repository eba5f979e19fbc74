package com.th.weather.risingsun.api

import com.th.weather.risingsun.bean.ZNAgreementConfig
import com.th.weather.risingsun.bean.ZNFeedbackBean
import com.th.weather.risingsun.bean.ZNTokenBean
import com.th.weather.risingsun.bean.ZNUpdateBean
import com.th.weather.risingsun.bean.ZNUpdateRequest
import com.th.weather.risingsun.bean.weather.ZNWeather
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/**
 * The backend's calls (Retrofit).
 */
interface ZNApiService {

    /** 协议列表：protocolType 1 隐私政策、2 用户协议、7 SDK清单、8 个人信息收集清单 */
    @GET("api/agreement/list")
    suspend fun getAgreementList(): ZNApiResult<List<ZNAgreementConfig>>

    /** 设备 token：带上已有的 token 时原样返回 */
    @FormUrlEncoded
    @POST("api/token")
    suspend fun getToken(@FieldMap params: Map<String, @JvmSuppressWildcards Any>, @Header("imei") imei: String?): ZNApiResult<ZNTokenBean>

    /** 用户反馈 */
    @POST("api/feedback")
    suspend fun sendFeedback(@Body bean: ZNFeedbackBean): ZNApiResult<String>

    /** 省、市、区的天气 */
    @FormUrlEncoded
    @POST("api/weather")
    suspend fun getWeather(
        @HeaderMap headers: Map<String, @JvmSuppressWildcards Any>,
        @FieldMap params: Map<String, @JvmSuppressWildcards Any>
    ): ZNApiResult<ZNWeather>

    /** 版本更新配置（configKey version_message_info） */
    @POST("api/config")
    suspend fun checkUpdate(@Body request: ZNUpdateRequest): ZNApiResult<ZNUpdateBean>
}
