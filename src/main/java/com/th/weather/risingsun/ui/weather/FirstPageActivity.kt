/*
 * Acts as the entry screen, where the user either picks a city by hand or has the app locate one.
 * Location is only started after all three location permissions are granted and the GPS provider
 * is on; otherwise a permission dialog, RxPermissions and the system settings screen are tried in
 * turn. YZLocationUtils reports results through an inner Observer that is registered in initView
 * and removed in onDestroy. A located city moves the app to MainActivity and posts a MessageEvent
 * 100 ms later, while a failure shows a toast and marks the location dialog as failed.
 */
package com.th.weather.risingsun.ui.weather

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.th.weather.risingsun.R
import com.th.weather.risingsun.ad.AdLoader
import com.th.weather.risingsun.bean.MessageEvent
import AppHolder.core.Scope.Scope.dialog.PermissionDialog
import com.th.weather.risingsun.ui.MainActivity
import com.th.weather.risingsun.ui.base.WGBaseVMActivity
import com.th.weather.risingsun.ui.weather.address.KKCitySelectActivity
import com.th.weather.risingsun.ui.weather.address.dialog.KKLocationDialog
import com.th.weather.risingsun.ui.weather.address.dialog.KKRequestLocationPermissionDialog
import com.th.weather.risingsun.util.AddressManager
import com.th.weather.risingsun.util.ClickUtils
import com.th.weather.risingsun.util.NetworkUtils
import AppHolder.base.core.common.ext.allGranted
import com.th.weather.risingsun.util.StatusBarUtil
import com.th.weather.risingsun.util.ToastUtils
import AppHolder.core.common.Scope.utils.YZLocationUtils
import com.th.weather.risingsun.vm.WeatherViewModelYZ
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.Observable
import java.util.Observer

/**
 * @Description 第一个页面的界面
 */
class FirstPageActivity : WGBaseVMActivity<WeatherViewModelYZ>() {

    /**
     * Created on first use by showLocationDialog and then reused; updateState calls do nothing
     * while it is still null.
     */
    private var locationDialog: KKLocationDialog? = null
    /**
     * Set to true only in startLocating, so location updates that arrive before the user asks to
     * be located are ignored by the observer.
     */
    private var locationRequested = false
    /**
     * Runs the delayed event post on the main thread; onDestroy removes anything still pending.
     */
    private val handler = Handler(Looper.getMainLooper())


    /**
     * Requested together by requestEachCombined and checked together by allGranted, so locating
     * needs all three.
     */
    private val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    )

    /**
     * Held in one field so the instance registered in initView is the same one removed in
     * onDestroy.
     */
    private val locationObserver = LocationObserver()

    override fun getLayoutId() = R.layout.activity_first_page

    override fun createViewModel(): WeatherViewModelYZ =
        getViewModel<WeatherViewModelYZ>()

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setStatusBarPadding(this, findViewById<TextView>(R.id.tv_title))
        // The search bar leads to manual city selection, which also finishes this screen; the two
        // icons below both start the permission check.
        ClickUtils.setOnClick(findViewById<LinearLayout>(R.id.ll_search), object : ClickUtils.OnClickListener {
            override fun onClick() {
                AdLoader.run(this@FirstPageActivity) { openCitySelect() }
            }
        })
        ClickUtils.setOnClick(findViewById<ImageView>(R.id.iv_error), object : ClickUtils.OnClickListener {
            override fun onClick() {
                AdLoader.run(this@FirstPageActivity) { checkLocationPermission() }
            }
        })
        ClickUtils.setOnClick(findViewById<ImageView>(R.id.iv_add_weather), object : ClickUtils.OnClickListener {
            override fun onClick() {
                AdLoader.run(this@FirstPageActivity) { checkLocationPermission() }
            }
        })

        YZLocationUtils.instance.registerObserver(locationObserver)
    }

    override fun observeViewModel() {
    }

    override fun initData() {
        AdLoader.load(this, findViewById<FrameLayout>(R.id.fl_n_a))
    }


    private inner class LocationObserver : Observer {
        override fun update(observable: Observable?, arg: Any?) {
            if (!locationRequested) return
            // The cast holds because this observer is only registered with YZLocationUtils.
            val location = (observable as YZLocationUtils).cityBean
            // Only state 1 counts as a located result; every other state is reported through
            // showLocationError.
            if (location.state == 1) {
                val current = AddressManager.getLocatedAddress()
                // 0 reports an error, 1 applies the address and 2 only updates the dialog; other
                // values are ignored. The district is used first: with district "" and city "X",
                // the address is "X", and with both missing it is "".
                when (AddressManager.checkState(location)) {
                    0 -> showLocationError()
                    1 -> applyLocatedAddress(
                        location.district.takeUnless { it.isNullOrEmpty() } ?: location.city.orEmpty(),
                        current != null
                    )
                    2 -> locationDialog?.updateState(2)
                }
            } else {
                showLocationError()
            }
        }
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 999 is the request code sent by requestLocationSettings; GPS is checked again because
        // the user may come back without turning it on, and in that case nothing happens.
        if (requestCode == 999 && isGpsEnabled) {
            startLocating()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending delayed EventBus post so it cannot run after this activity is gone.
        handler.removeCallbacksAndMessages(null)
        YZLocationUtils.instance.deleteObserver(locationObserver)
    }

    override fun onResume() {
        super.onResume()
    }


    private fun openCitySelect() {
        KKCitySelectActivity.start(this, 0)
        finish()
    }

    private fun checkLocationPermission() {
        // Skips the permission dialog when everything is already in place.
        if (allGranted(*locationPermissions) && isGpsEnabled) {
            startLocating()
            return
        }
        PermissionDialog(this, 3).apply {
            setListener(object : PermissionDialog.Listener {
                override fun onRequest() {
                    // Every result other than granted with GPS on leads to manual city selection,
                    // including permissions that were granted while GPS is off.
                    RxPermissions(this@FirstPageActivity)
                        .requestEachCombined(*locationPermissions)
                        .subscribe { result ->
                            when {
                                // requestEachCombined emits one result for all three permissions.
                                result.granted && isGpsEnabled -> startLocating()
                                result.shouldShowRequestPermissionRationale -> openCitySelect()
                                else -> openCitySelect()
                            }
                        }
                }
            })
        }.show()
    }

    private fun startLocating() {
        // The flag is set before restartLocation so that any update the restart produces passes
        // the check in LocationObserver.update.
        showLocationDialog()
        locationRequested = true
        YZLocationUtils.instance.restartLocation()
    }

    fun showLocationDialog() {
        if (locationDialog == null) {
            locationDialog = KKLocationDialog()
        }
        locationDialog?.show(supportFragmentManager, "")
    }

    fun applyLocatedAddress(address: String, switchedCity: Boolean) {
        // State 2 with the address; the event is posted after 100 ms while MainActivity is started
        // at once.
        locationDialog?.updateState(2, address)
        handler.postDelayed({
            EventBus.getDefault().post(MessageEvent(1,"city_select"))
        }, 100)
        startMainActivity()
    }

    fun showLocationError() {
        // Network is checked first, so without a connection the GPS advice is not shown; every
        // branch still sets the dialog to state 3.
        if (NetworkUtils.isNetworkAvailable()) {
            if (isGpsEnabled) {
                ToastUtils.show("定位失败")
            } else {
                ToastUtils.show("请打开系统定位开关")
                requestLocationSettings()
            }
        } else {
            ToastUtils.show("请连接网络")
        }
        locationDialog?.updateState(3)
    }

    fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP with NEW_TASK, plus finish(), leaves MainActivity in place of this screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    fun requestLocationSettings() {
        val dialog = KKRequestLocationPermissionDialog()
        dialog.setCallback(object : KKRequestLocationPermissionDialog.Callback {
            override fun onGoToSettings() {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityForResult(intent, 999)
            }

            override fun onManualSelect() {
                // Only shows a hint; the city list is not opened from here.
                ToastUtils.show("请手动选择城市")
            }
        })
        dialog.show(supportFragmentManager, "")
    }

    private val isGpsEnabled: Boolean
        get() {
            // Only the GPS provider is checked, so a device with only network location enabled
            // counts as off.
            val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }

}
