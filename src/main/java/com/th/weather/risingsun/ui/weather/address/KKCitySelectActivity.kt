/*
 * Lets the user add a city to the saved city list by picking from an indexed list of all cities,
 * from a text search, from two paged fragments, or from the device's current location. initView
 * wires everything up: the all-cities list with a header view that holds the location text and a
 * ViewPager2, a side letter bar that scrolls to sections, and a search list fed by the EditText
 * watcher. It also registers locationObserver with YZLocationUtils. Both list click handlers share
 * one two-second debounce, refuse a full or duplicate list, add through AddressManager, post a
 * delayed "city_select" EventBus message and then leave according to keyType. Location runs as
 * permission request, then enableLocation, then updates in locationObserver, which either selects
 * the located name or falls back to checkLocationState.
 */
package com.th.weather.risingsun.ui.weather.address

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.th.weather.risingsun.R
import com.th.weather.risingsun.adapter.ChooseAreaAdapter
import com.th.weather.risingsun.bean.MessageEvent
import com.th.weather.risingsun.bean.ZNAdressManagerBean
import AppHolder.base.core.common.ext.getLocationPermissions
import AppHolder.base.core.common.ext.hideKeyboard
import AppHolder.base.core.common.ext.requestPermissions
import com.th.weather.risingsun.ui.MainActivity
import com.th.weather.risingsun.ui.base.WGBaseVMActivity
import com.th.weather.risingsun.ui.weather.FirstPageActivity
import com.th.weather.risingsun.ui.weather.address.dialog.KKLocationDialog
import com.th.weather.risingsun.ui.weather.address.dialog.KKRequestLocationPermissionDialog
import com.th.weather.risingsun.util.AddressManager
import com.th.weather.risingsun.util.CacheUtils
import com.th.weather.risingsun.util.ClickUtils
import com.th.weather.risingsun.util.LogUtils
import com.th.weather.risingsun.util.NetworkUtils
import com.th.weather.risingsun.util.ToastUtils
import com.th.weather.risingsun.util.StatusBarUtil
import AppHolder.core.common.Scope.utils.YZLocationUtils
import com.th.weather.risingsun.view.SideLetterBar
import com.th.weather.risingsun.vm.WeatherViewModelYZ
import java.util.Observable
import java.util.Observer
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel

class KKCitySelectActivity : WGBaseVMActivity<WeatherViewModelYZ>() {
    /**
     * Inflated only when AddressManager.getAllCities() returns a non-empty list; otherwise it
     * stays null, and every lookup through it uses safe calls and does nothing.
     */
    var locationHeaderView: View? = null

    var chooseAreaAdapter: ChooseAreaAdapter? = null
    /**
     * Gate for locationObserver: false until enableLocation runs, so location updates that arrive
     * before the user asks for location are ignored.
     */
    var locationEnabled = false

    /**
     * Shared by both item click listeners together with lastClickTime, so a click handled in one
     * list also debounces the other.
     */
    var clickLocked = false
    lateinit var viewpagerAdapter: KKBaseFragmentAdapter
    var lastClickTime: Long = 0

    var chooseAreaLayoutManager: LinearLayoutManager? = null
    var locationDialog: KKLocationDialog? = null
    /**
     * Read from the "keyType" extra in initView, default 1; 0 makes back navigate to
     * FirstPageActivity, and 3 makes a selection just finish instead of starting MainActivity.
     */
    var keyType = 1
    /**
     * Main-looper handler for the 100 ms delayed EventBus posts; onDestroy clears its queue.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Built on the first getSearchAdapter call, which happens in initView.
     */
    private val searchCityAdapterLazy: KKSearchCityAdapter by lazy {
        KKSearchCityAdapter(R.layout.item_city_you)
    }
    /**
     * Receives notifications from YZLocationUtils and casts the Observable to it, so only that
     * class may notify this observer.
     */
    val locationObserver = object : Observer {
        override fun update(o: Observable?, arg: Any?) {
            if (!locationEnabled) {
                return
            }
            val locationInfo = (o as YZLocationUtils).cityBean
            // State 1 is handled as a usable fix; any other state goes straight to
            // checkLocationState.
            if (locationInfo.state == 1) {
                val locatedAddress: ZNAdressManagerBean? = AddressManager.getLocatedAddress()
                // The header shows the district when it is non-empty and the city otherwise, the
                // same rule initView uses for the stored location entry.
                if (TextUtils.isEmpty(locationInfo.district)) {
                    val tvLocationFailed: TextView? =
                        locationHeaderView?.findViewById(R.id.tvLocationFailed)
                    if (tvLocationFailed != null) {
                        tvLocationFailed.text = locationInfo.city
                    }
                } else {
                    val tvLocationFailed: TextView? =
                        locationHeaderView?.findViewById(R.id.tvLocationFailed)
                    if (tvLocationFailed != null) {
                        tvLocationFailed.text = locationInfo.district
                    }
                }
                // Result 0 runs the failure handling, 1 selects the located place, 2 only moves
                // the dialog to state 2, and any other value does nothing.
                when (AddressManager.checkState(locationInfo)) {
                    0 -> {
                        checkLocationState()
                    }

                    1 -> {
                        // The district, then the city when it is null or empty, then an empty string.
                        val locatedName = locationInfo.district.takeUnless { it.isNullOrEmpty() } ?: locationInfo.city ?: ""
                        val tvLocationFailed: TextView? =
                            locationHeaderView?.findViewById(R.id.tvLocationFailed)
                        if (tvLocationFailed != null) {
                            tvLocationFailed.text = locatedName
                        }
                        // For example, an empty district and the city "X" give locatedName "X",
                        // which is both shown in the header and passed on; the flag records
                        // whether a located address was already stored before this update.
                        selectAddress(
                            locatedName,
                            locatedAddress != null
                        )
                    }

                    2 -> {
                        locationDialog?.updateState(2)
                    }
                }
                return
            }
            checkLocationState()
        }
    }


    /**
     * Hides the keyboard from the focused view, or from a throwaway View when nothing has focus,
     * before the activity closes.
     */
    override fun finish() {
        (currentFocus ?: View(this)).hideKeyboard()
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 999 is the request code used when opening location settings in
        // requestLocationPermission; on return, location restarts only if the GPS provider is now
        // on.
        if (requestCode == 999 && isGpsEnabled()) {
            enableLocation()
        }
    }

    override fun onBackPressed() {
        // Stops location updates from reaching this activity before it leaves.
        YZLocationUtils.instance.deleteObserver(locationObserver)
        // keyType 0 goes back to FirstPageActivity with the "splash" tag and fromTag 1, clearing
        // activities above it; every other keyType simply finishes.
        if (keyType == 0) {
            val intent: Intent = Intent(this@KKCitySelectActivity, FirstPageActivity::class.java)
            intent.putExtra("tag", "splash")
            intent.putExtra("fromTag", 1)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending delayed EventBus posts so they do not run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The dialog offers either the system location settings, opened with request code 999 so
     * onActivityResult can restart location, or a toast asking the user to choose a city by hand.
     */
    fun requestLocationPermission() {
        val requestLocationPermissionDialog: KKRequestLocationPermissionDialog =
            KKRequestLocationPermissionDialog()
        requestLocationPermissionDialog.setCallback(object : KKRequestLocationPermissionDialog.Callback {
            override fun onGoToSettings() {
                val intent: Intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityForResult(intent, 999)
            }

            override fun onManualSelect() {
                ToastUtils.show("请手动选择城市")
            }
        })
        requestLocationPermissionDialog.show(getSupportFragmentManager(), "")
    }

    /**
     * Called from locationObserver after a fix: it shows the name in the dialog with state 2,
     * posts MessageEvent(1, "city_select") after 100 ms, then leaves the same way the list clicks
     * do.
     */
    fun selectAddress(address: String, hasLocatedAddress: Boolean) {
        locationDialog?.updateState(2, address)
        handler.postDelayed(
            Runnable {
                EventBus.getDefault().post(MessageEvent(1, "city_select"))
            },
            100)
        if (keyType == 3) {
            finish()
        } else {
            startActivity(Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            })
            finish()
        }
    }

    fun getSearchAdapter(): KKSearchCityAdapter {
        return searchCityAdapterLazy
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        CacheUtils.put("is_weather", true)
        CacheUtils.put("isFirst", true)
        StatusBarUtil.setStatusBarPadding(this, findViewById<LinearLayout>(R.id.toolbar))
        keyType = intent.getIntExtra("keyType", 1)
        // When this is null or empty, no list adapter, header, letter bar or item click listener
        // is set up, and later header lookups do nothing.
        val savedAddresses: MutableList<ZNAdressManagerBean>? = AddressManager.getAllCities()
        if (savedAddresses != null && savedAddresses.isNotEmpty()) {
            chooseAreaAdapter = ChooseAreaAdapter(savedAddresses)
            chooseAreaAdapter?.setNewData(savedAddresses)
            chooseAreaAdapter?.initSections()
            locationHeaderView = LayoutInflater.from(this).inflate(R.layout.item_location_we, null)
            chooseAreaAdapter?.addHeaderView(locationHeaderView!!)
            chooseAreaLayoutManager = LinearLayoutManager(this)
            chooseAreaLayoutManager?.setOrientation(LinearLayoutManager.VERTICAL)
            findViewById<RecyclerView>(R.id.rv_choose_area).setLayoutManager(chooseAreaLayoutManager)
            findViewById<RecyclerView>(R.id.rv_choose_area).setAdapter(chooseAreaAdapter)
            findViewById<SideLetterBar>(R.id.sb_choose_area).setOverlay(findViewById<TextView>(R.id.tv_selected_letter))
            findViewById<SideLetterBar>(R.id.sb_choose_area).setOnLetterChangedListener(object :
                SideLetterBar.OnLetterChangedListener {
                override fun onLetterSelected(part: String?) {
                    // A null or negative position means the letter has no section, and nothing
                    // scrolls.
                    val positionForSection: Int? = chooseAreaAdapter?.getPositionForSection(part)
                    if (positionForSection != null && positionForSection >= 0) {
                        // Only position 0 is used as is; any other position is shifted by one,
                        // e.g. a section at 5 scrolls to 6, always aligned to the top.
                        if (positionForSection == 0) {
                            chooseAreaLayoutManager?.scrollToPositionWithOffset(positionForSection, 0)
                        } else {
                            chooseAreaLayoutManager?.scrollToPositionWithOffset(positionForSection + 1, 0)
                        }
                    }
                }
            })
            chooseAreaAdapter?.setOnItemClickListener { adapter, view, position ->
                if (clickLocked) {
                    return@setOnItemClickListener
                }
                clickLocked = true
                // Ignore clicks within two seconds of the last handled one
                if (System.currentTimeMillis() - lastClickTime < 2000) {
                    clickLocked = false
                    return@setOnItemClickListener
                }
                lastClickTime = System.currentTimeMillis()
                clickLocked = false
                val selectAddress: ZNAdressManagerBean = adapter.data[position] as ZNAdressManagerBean
                val addresses: List<ZNAdressManagerBean> = AddressManager.getCityList()
                // When the saved list already holds 10 cities, the click is refused with a toast
                // and nothing is added.
                if (addresses.size == 10) {
                    ToastUtils.show("最多只能添加10个城市")
                    return@setOnItemClickListener
                }
                var has = false
                // Duplicates are matched on code through TextUtils.equals, which also treats two
                // null codes as equal.
                for (item in addresses) {
                    if (TextUtils.equals(
                            selectAddress.code,
                            item.code
                        )
                    ) {
                        has = true
                    }
                }
                if (has) {
                    ToastUtils.show("当前城市已存在")
                    return@setOnItemClickListener
                }
                AddressManager.addCity(selectAddress)
                // The event carries the chosen cityId and is sent 100 ms later through the
                // main-looper handler.
                handler.postDelayed(
                    Runnable { EventBus.getDefault().post(MessageEvent(selectAddress.cityId, "city_select")) },
                    100
                )
                if (keyType != 3) {
                    val intent: Intent = Intent(this@KKCitySelectActivity, MainActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                } else {
                    finish()
                }
            }
        }
        // The header's initial text comes from the saved entry marked isLocation, preferring its
        // district over its city; with no such entry or no header, the text is left as it is.
        val locationBean: ZNAdressManagerBean? =
            AddressManager.getCityList()?.firstOrNull { it.isLocation }
        if (locationBean != null) {
            if (TextUtils.isEmpty(locationBean.district)) {
                val tvLocationFailed: TextView? = locationHeaderView?.findViewById(R.id.tvLocationFailed)
                if (tvLocationFailed != null) {
                    tvLocationFailed.setText(locationBean.city)
                }
            } else {
                val tvLocationFailed: TextView? = locationHeaderView?.findViewById(R.id.tvLocationFailed)
                if (tvLocationFailed != null) {
                    tvLocationFailed.setText(locationBean.district)
                }
            }
        }
        // Registered here, but updates only take effect once enableLocation sets locationEnabled.
        YZLocationUtils.instance.registerObserver(locationObserver)
        val fragments: MutableList<Fragment> = ArrayList()
        val hotCityFragment = KKHotCityFragment()
        hotCityFragment.setSource(keyType)
        fragments.add(hotCityFragment)
        fragments.add(KKCityLevelQueryFragment())
        viewpagerAdapter = KKBaseFragmentAdapter(this@KKCitySelectActivity, supportFragmentManager, fragments)
        // The ViewPager2 lives inside the header, so when the header is not inflated the hot-city
        // and level-query fragments are never attached.
        locationHeaderView?.findViewById<ViewPager2>(R.id.vpSelectAddress)?.adapter = viewpagerAdapter
        ClickUtils.setOnClick(findViewById<TextView>(R.id.tvCancel), object : ClickUtils.OnClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        // Tapping the header text requests location permissions with request code 3 and enables
        // location once they are granted.
        locationHeaderView?.findViewById<TextView>(R.id.tvLocationFailed)?.let {
            ClickUtils.setOnClick(it, object : ClickUtils.OnClickListener {
                override fun onClick() {
                    requestPermissions(this@KKCitySelectActivity, getLocationPermissions(), 3) {
                        enableLocation()
                    }
                }
            })
        }
        findViewById<RecyclerView>(R.id.rvSearchAddress).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.rvSearchAddress).setAdapter(getSearchAdapter())
        getSearchAdapter().setEmptyView(R.layout.empty_search_city)
        // Follows the same debounce, cap, duplicate and navigation rules as the all-cities list,
        // using the same lock and timestamp.
        getSearchAdapter().setOnItemClickListener { adapter, view, position ->
            if (clickLocked) {
                return@setOnItemClickListener
            }
            clickLocked = true
            // Ignore clicks within two seconds of the last handled one
            if (System.currentTimeMillis() - lastClickTime < 2000) {
                clickLocked = false
                return@setOnItemClickListener
            }
            lastClickTime = System.currentTimeMillis()
            clickLocked = false
            val selectAddress: ZNAdressManagerBean = adapter.data[position] as ZNAdressManagerBean
            val addresses: List<ZNAdressManagerBean> = AddressManager.getCityList()
            if (addresses.size == 10) {
                ToastUtils.show("最多只能添加10个城市")
                return@setOnItemClickListener
            }
            var hasAddCity = false
            for (item in addresses) {
                if (TextUtils.equals(
                        selectAddress.code,
                        item.code
                    )
                ) {
                    hasAddCity = true
                }
            }
            if (hasAddCity) {
                ToastUtils.show("当前城市已存在")
                return@setOnItemClickListener
            }
            AddressManager.addCity(selectAddress)
            handler.postDelayed(
                Runnable { EventBus.getDefault().post(MessageEvent(selectAddress.cityId, "city_select")) },
                100
            )
            if (keyType != 3) {
                val intent: Intent = Intent(this@KKCitySelectActivity, MainActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            } else {
                finish()
            }
        }
        findViewById<EditText>(R.id.etAddress).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text hides the results. A bare region word from the listed set only shows
                // a toast and leaves the previous results on screen. Any other text sets the
                // adapter's searchText, shows the list and replaces its data with
                // AddressManager.searchCities.
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById<RecyclerView>(R.id.rvSearchAddress).setVisibility(View.GONE)
                } else if ("中国" == s.toString() || "省" == s.toString() || "市" == s.toString() || "区" == s.toString() || "县" == s.toString()) {
                    ToastUtils.show("请输入具体城市名称")
                } else {
                    getSearchAdapter().searchText = s.toString()
                    findViewById<RecyclerView>(R.id.rvSearchAddress).setVisibility(View.VISIBLE)
                    val cities: MutableList<ZNAdressManagerBean> = AddressManager.searchCities(s.toString())
                    showSearchResults(cities)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * The dialog is shown and the gate opened before the restart, so the updates that follow are
     * not ignored and can drive the dialog.
     */
    fun enableLocation() {
        showLocationDialog()
        locationEnabled = true
        YZLocationUtils.instance.restartLocation()
    }

    /**
     * Network is checked before GPS, so with neither available only the no-network text and toast
     * appear; only the GPS-off branch opens the permission dialog, and every branch moves any open
     * dialog to state 3.
     */
    fun checkLocationState() {
        LogUtils.log("test 0000")
        if (!NetworkUtils.isNetworkAvailable()) {
            val tvLocationFailed: TextView? = locationHeaderView?.findViewById(R.id.tvLocationFailed)
            if (tvLocationFailed != null) {
                tvLocationFailed.setText("无网络连接")
            }
            ToastUtils.show("请连接网络")
        } else if (!isGpsEnabled()) {
            val tvLocationFailed: TextView? = locationHeaderView?.findViewById(R.id.tvLocationFailed)
            if (tvLocationFailed != null) {
                tvLocationFailed.setText("GPS未打开")
            }
            ToastUtils.show("请打开系统定位开关")
            requestLocationPermission()
        } else {
            val tvLocationFailed: TextView? = locationHeaderView?.findViewById(R.id.tvLocationFailed)
            if (tvLocationFailed != null) {
                tvLocationFailed.setText("定位失败")
            }
        }
        if (locationDialog != null) {
            locationDialog!!.updateState(3)
        }
    }

    /**
     * Checks only the GPS provider; network-based location does not count as enabled here.
     */
    fun isGpsEnabled(): Boolean {
        val locationManager =
            getSystemService(LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    fun showSearchResults(address: MutableList<ZNAdressManagerBean>) {
        getSearchAdapter().setNewData(address)
    }

    /**
     * Reuses one dialog instance across calls and creates it only on first use.
     */
    fun showLocationDialog() {
        if (locationDialog == null) {
            locationDialog = KKLocationDialog()
        }
        if (locationDialog != null) locationDialog?.show(supportFragmentManager, "")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_address_list_yz
    }


    override fun observeViewModel() {
    }

    override fun createViewModel(): WeatherViewModelYZ {
        return getViewModel()
    }

    companion object {
        /**
         * Starts the activity with the given keyType, which initView reads to decide the back and
         * selection behaviour.
         */
        fun start(context: Context, keyType: Int) {
            val starter: Intent = Intent(context, KKCitySelectActivity::class.java)
            starter.putExtra("keyType", keyType)
            context.startActivity(starter)
        }
    }
}
