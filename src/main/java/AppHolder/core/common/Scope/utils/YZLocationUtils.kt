/*
 * Resolves the device's current city with the AMap location SDK and broadcasts the result to
 * java.util.Observer listeners. A lazily created singleton builds and configures a single-shot
 * location client when it is constructed. Callers register observers and then call restartLocation
 * to request a fix. The location listener, or messages posted to the main-thread handler, write
 * into the shared cityBean and notify the registered observers.
 */
package AppHolder.core.common.Scope.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.th.weather.risingsun.app.ZNApplication
import com.th.weather.risingsun.bean.ZNCityBean
import com.th.weather.risingsun.bean.ZNIpCityBean

import java.util.Observable
import java.util.Observer

class YZLocationUtils private constructor() : Observable() {
    lateinit var locationClient: AMapLocationClient
    lateinit var locationOption: AMapLocationClientOption
    /**
     * Every notification mutates this same instance, so observers should read it when they are
     * notified. State 1 means a city was resolved and state 0 means failure.
     */
    val cityBean: ZNCityBean = ZNCityBean()

    companion object {
        // The first access runs init, which creates and configures the location client.
        val instance: YZLocationUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            YZLocationUtils()
        }

        // Bound to the main looper, so posted messages update cityBean and notify observers on the
        // main thread. what 1 marks failure; what 2 carries a ZNIpCityBean whose cid is mapped to
        // a city name.
        private val handler = Handler(Looper.getMainLooper(), Handler.Callback {
            when (it.what) {
                1 -> {
                    instance.cityBean.state = 0
                    // Observable.notifyObservers does nothing unless setChanged has set the
                    // changed flag first.
                    instance.setChanged()
                    instance.notifyObservers()
                }
                2 -> {
                    val ipCityBean = it.obj as ZNIpCityBean
                    val cityName = ZNApplicationUtil.getIpCity(ipCityBean.cid)!!
                    Log.e("LocationUtils==", cityName)
                    instance.cityBean.state = 1
                    instance.cityBean.city = cityName
                    instance.setChanged()
                    instance.notifyObservers()
                }
            }
            return@Callback true
        })
    }


    /**
     * Called by the AMap client with each result; success requires error code 0 and a non-empty
     * adCode.
     */
    private val locationListener = AMapLocationListener {
        if (it != null) {
            if (it.errorCode == 0) {
                Log.e("LocationUtils", "province:" + it.province + "=city:" + it.city+"=district"+it.district)
                if (TextUtils.isEmpty(it.adCode)) {
                    val info = it.errorInfo
                    Log.e("LocationUtils", "失败" + info)
                    cityBean.state = 0;
                    setChanged()
                    notifyObservers()
                } else {
                    // Hong Kong and Macau get fixed region codes and update only the city name, so
                    // province and district keep values from any earlier result.
                    if (it.city.contains("香港")) {
                        cityBean.city = it.city
                        cityBean.state = 1;
                        cityBean.code = "810000";
                    } else if (it.city.contains("澳门")) {
                        cityBean.city = it.city
                        cityBean.state = 1;
                        cityBean.code = "820000";
                    } else {
                        cityBean.province = it.province
                        cityBean.city = it.city
                        cityBean.district = it.district
                        cityBean.state = 1;
                        cityBean.code = it.adCode
                    }
                    setChanged()
                    notifyObservers()
                }
            } else {
                Log.e(
                    "LocationUtils", "location Error, ErrCode:"
                            + it.errorCode + ", errInfo:"
                            + it.errorInfo
                )
                cityBean.state = 0;
                setChanged()
                notifyObservers()

            }
        }
        // The client is stopped after every callback, so the next restartLocation begins a fresh
        // request.
        if (locationClient != null)
            locationClient.stopLocation()


    }

    init {
        initLocation()
    }


    fun initLocation() {
        locationClient = AMapLocationClient(ZNApplication.getContext()); //初始化定位
        locationClient.setLocationListener(locationListener)
        locationOption = AMapLocationClientOption() //初始化AMapLocationClientOption对象
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy) //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        // In single-shot mode, each startLocation produces one result delivered to
        // locationListener.
        locationOption.setOnceLocation(true) //设置是否只定位一次
        locationOption.setOnceLocationLatest(true)
        locationOption.setNeedAddress(true) // 设置是否返回地址信息


        locationOption.setHttpTimeOut(10000)      //设置网络请求超时时间
        locationClient.setLocationOption(locationOption)
    }

    /**
     * init only configures the client, so no request runs until this is called; stopping first
     * resets any request already in flight.
     */
    fun restartLocation() {
        if (locationClient != null) {
            locationClient.stopLocation()
            locationClient.startLocation()
        }


    }

    /**
     * Observers receive no argument from notifyObservers and must read instance.cityBean
     * themselves.
     */
    fun registerObserver(observer: Observer) {
        this.addObserver(observer)

    }
}
