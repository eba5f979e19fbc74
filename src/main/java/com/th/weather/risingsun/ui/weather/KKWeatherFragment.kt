/*
 * Shows one swipeable weather page per city from AddressManager.getCityList(), with a header
 * title, a page indicator and a drawer that holds NavigationViewFragment. The city list lives in
 * addressList, which the pager adapter, the page listener and every update path all share. Updates
 * come from EventBus messages, from a location observer and from the drawer closing. Each update
 * reloads the list, calls notifyDataSetChanged, resets the title and recomputes indicator
 * visibility. initView must run first because it registers for EventBus and creates the lateinit
 * adapter; onDestroy and onDestroyView undo those registrations.
 */
package com.th.weather.risingsun.ui.weather

import android.graphics.Paint
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.th.weather.risingsun.app.ZNApplication
import com.th.weather.risingsun.bean.MessageEvent
import com.th.weather.risingsun.bean.ZNAdressManagerBean
import AppHolder.base.core.common.ext.runOnActivity
import com.th.weather.risingsun.ui.wb.WGWAActivity
import com.th.weather.risingsun.ui.base.WGBaseFragment
import com.th.weather.risingsun.util.AddressManager
import com.th.weather.risingsun.util.ClickUtils
import com.th.weather.risingsun.util.StatusBarUtil
import AppHolder.core.common.Scope.utils.YZLocationUtils
import com.th.weather.risingsun.R
import kotlinx.android.synthetic.main.kk_fragment_weather.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Observable
import java.util.Observer

class KKWeatherFragment : WGBaseFragment() {
    override fun getLayoutId(): Int = R.layout.kk_fragment_weather
    /**
     * Created in initView and placed in the right_drawer container; the drawer listener reads and
     * clears its cached and busy flags.
     */
    private var navigationFragment: NavigationViewFragment? = null

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView, so no events reach this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread, so it can touch views directly; only the message name decides the
     * branch, and unknown names are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(s: MessageEvent) {
        val name: String? = s.name
        if (name != null) {
            // Fallback title used when district and city are empty and province is null.
            val s1 = ""
            when (name) {
                "city_select_change" -> {
                    Log.i("HomeFragment", "===city_select_change")
                    // 城市列表变化后，刷新数据与指示器显示
                    addressList = ArrayList()
                    // The adapter reads addressList live in getCount and getItem, so reassigning
                    // it before notifyDataSetChanged is what makes the pager see the new cities.
                    addressList = AddressManager.getCityList()
                    viewPagerAdapter.notifyDataSetChanged()
                    viewpager.offscreenPageLimit = 1
                    viewpager.currentItem = 0
                    if (addressList!!.isNotEmpty()) {
                        // Title precedence is district, then city, then province, then the empty
                        // string; for example, a bean with an empty district and a non-empty city
                        // shows the city.
                        tvHeadAddress.text =
                            if (!TextUtils.isEmpty(addressList!![0].district)) addressList!![0].district else if (!TextUtils.isEmpty(addressList!![0].city)) addressList!![0].city else (if (addressList!![0].province == null) s1 else addressList!![0].province)
                    } else {
                        // With no city left the error panel and the app name replace the pager.
                        ll_net_error.visibility = View.VISIBLE
                        tvHeadAddress.text = getString(R.string.app_name)
                    }
                    updateIndicatorVisibility()
                }
                "scrollUp" -> {
                    // Color 0 has a zero alpha byte, so the toolbar becomes fully transparent.
                    toolbar.setBackgroundColor(0)
                }
                "scrollDown" -> {
                    toolbar.setBackgroundColor(resources.getColor(R.color.tab_text_selected))
                }
                "city_select" -> {
                    val code = s.code
                    Log.i("HomeFragment", "===$code")
                    // 选择城市后
                    addressList = ArrayList()
                    addressList = AddressManager.getCityList()
                    viewPagerAdapter.notifyDataSetChanged()
                    viewpager.offscreenPageLimit = 1
                    // Stays 0 when no cityId equals the event code, so the first city's name is
                    // shown; if several entries match, the last match sets both the page and the
                    // title.
                    var index = 0
                    for (bean in addressList!!) {
                        if (bean.cityId == code) {
                            index = addressList!!.indexOf(bean)
                            viewpager.setCurrentItem(index, false)
                            toolbar.setBackgroundColor(resources.getColor(R.color.c_FAFAFA))
                            Log.i("HomeFragment", "===to" + addressList!!.indexOf(bean))
                        }
                    }
                    tvHeadAddress.text =
                        if (!TextUtils.isEmpty(addressList!![index].district)) addressList!![index].district else if (!TextUtils.isEmpty(
                                addressList!![index].city
                            )
                        ) addressList!![index].city else (if (addressList!![index].province == null) s1 else addressList!![index].province)
                    updateIndicatorVisibility()
                }
            }
        }
    }

    private lateinit var viewPagerAdapter: MyViewPagerAdapter
    private var addressList: List<ZNAdressManagerBean>? = null
    private var currentPosition = 0
    private var locationObserver: Observer? = null

    /**
     * Stores the observer in locationObserver so onDestroyView can remove it, then restarts
     * location so a fresh result reaches the observer; initView calls this only when the list is
     * non-empty.
     */
    fun registerLocationObserver() {
        // 监听定位结果，并发起一次定位；onDestroyView 时移除
        YZLocationUtils.instance.registerObserver(object : Observer {
            override fun update(o: Observable?, arg: Any?) {
                val bean = (o as YZLocationUtils).cityBean
                val state = bean.state
                // Only a state of 1 that AddressManager.checkState also rates as 1 reloads the
                // pages and jumps to the first one; every other result is ignored.
                if (state != null && state == 1) {
                    if (AddressManager.checkState(bean) == 1) {
                        // 刷新数据与指示器可见性
                        addressList = ArrayList()
                        addressList = AddressManager.getCityList()
                        viewPagerAdapter.notifyDataSetChanged()
                        viewpager.offscreenPageLimit = 1
                        viewpager.currentItem = 0
                        tvHeadAddress.text =
                            if (!TextUtils.isEmpty(addressList!![0].district)) addressList!![0].district else if (!TextUtils.isEmpty(
                                    addressList!![0].city
                                )
                            ) addressList!![0].city else (if (addressList!![0].province == null) "" else addressList!![0].province)
                        updateIndicatorVisibility()
                    }
                }
            }
        }.also { locationObserver = it })
        YZLocationUtils.instance.restartLocation()
    }

    fun resetToolbarColor() {
        toolbar.setBackgroundColor(resources.getColor(R.color.c_FAFAFA))
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        addressList = AddressManager.getCityList()
        StatusBarUtil.setStatusBarPadding(requireActivity(), toolbar)
        // Uses the activity's fragment manager rather than childFragmentManager, so the drawer
        // content is attached at activity level.
        navigationFragment = NavigationViewFragment.create(drawer_layout)
        activity!!.supportFragmentManager
            .beginTransaction()
            .replace(R.id.right_drawer, navigationFragment!!)
            .commit()
        drawer_layout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerOpened(drawerView: View) {
                navigationFragment?.resetRecycler()
            }

            override fun onDrawerClosed(drawerView: View) {
                var defaultAddress = AddressManager.getCityList()
                // When the navigation fragment reports cached changes, or no city is left, it
                // posts city_select_change 100 ms later on that fragment's handler, and onEvent
                // then rebuilds the pages. Both flags are reset afterwards in every case.
                if (navigationFragment!!.cached!! || defaultAddress.isEmpty()) {
                    var bean: ZNAdressManagerBean? = null
                    for (addBean in defaultAddress) {
                        if (addBean.isDefault) {
                            bean = addBean
                            break
                        }
                    }
                    navigationFragment!!.handler.postDelayed({
                        EventBus.getDefault().post(
                            MessageEvent(
                                -1,
                                "city_select_change"
                            )
                        )
                    }, 100)
                }
                navigationFragment!!.busy = false
                navigationFragment!!.cached = false
            }

            override fun onDrawerStateChanged(newState: Int) {}
        })
        // Uses childFragmentManager because the city pages are nested inside this fragment.
        viewPagerAdapter = MyViewPagerAdapter(childFragmentManager)
        viewpager.adapter = viewPagerAdapter
        indicator.setViewPager(viewpager)
        toolbar.visibility = View.VISIBLE
        updateIndicatorVisibility()
        // With no saved city, the pager stays empty, the error panel and the app name are shown,
        // and the underlined record link opens in a web page. No location observer is registered
        // in this branch.
        if (addressList!!.size == 0) {
            ll_net_error.visibility = View.VISIBLE
            tvHeadAddress.text = getString(R.string.app_name)
            var tvBeian: TextView = tv_beian
            tvBeian.paint.flags = tvBeian.paint.flags or Paint.UNDERLINE_TEXT_FLAG
            ClickUtils.setOnClick(tvBeian, object : ClickUtils.OnClickListener {
                override fun onClick() {
                    WGWAActivity.openUrl(requireActivity(), "https://beian.miit.gov.cn/#/Integrated/recordQuery", "ICP/IP地址/域名信息备案管理系统")
                }
            })
        } else {
            ll_net_error.visibility = View.GONE
            viewpager.offscreenPageLimit = 1
            tvHeadAddress.text =
                if (!TextUtils.isEmpty(addressList!![0].district)) addressList!![0].district else if (!TextUtils.isEmpty(
                        addressList!![0].city
                    )
                ) addressList!![0].city else (if (addressList!![0].province == null) "" else addressList!![0].province)
            registerLocationObserver()
        }
        // Lets the indicator redraw its dots whenever notifyDataSetChanged runs.
        viewPagerAdapter.registerDataSetObserver(indicator.dataSetObserver)
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Stores the position for selectCurrentAndOpenDrawer, updates the title with the same
            // precedence as elsewhere, and posts an "up" event that carries the city's id.
            override fun onPageSelected(position: Int) {
                runOnActivity(requireActivity()) {
                // 页面切换时更新标题文本
                currentPosition = position
                tvHeadAddress.text =
                    if (!TextUtils.isEmpty(addressList!![position].district)) addressList!![position].district else if (!TextUtils.isEmpty(
                            addressList!![position].city
                        )
                    ) addressList!![position].city else (if (addressList!![position].province == null) "" else addressList!![position].province)
                EventBus.getDefault().post(
                    MessageEvent(
                        addressList!![position].cityId,
                        "up"
                    )
                )
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // 点击后选中当前城市并打开侧边栏
        ClickUtils.setOnClick(ivHomeAddAddress, object : ClickUtils.OnClickListener {
            override fun onClick() {
                runOnActivity(requireActivity()) {
                    selectCurrentAndOpenDrawer()
                }
            }
        })
        ClickUtils.setOnClick(llAddress, object : ClickUtils.OnClickListener {
            override fun onClick() {
                runOnActivity(requireActivity()) {
                    selectCurrentAndOpenDrawer()
                }
            }
        })
        ClickUtils.setOnClick(iv_add_weather, object : ClickUtils.OnClickListener {
            override fun onClick() {
                runOnActivity(requireActivity()) {
                    selectCurrentAndOpenDrawer()
                }
            }
        })
    }

    /**
     * The size check keeps a stale currentPosition from indexing past a shrunken list. The current
     * city is marked selected before the drawer opens.
     */
    private fun selectCurrentAndOpenDrawer() {
        if (addressList != null && addressList!!.size > currentPosition) {
            AddressManager.setSelected(addressList!![currentPosition], true)
        }
        drawer_layout?.openDrawer(Gravity.LEFT, true)
    }

    /**
     * Clears the alpha byte of homeheadbg so that updateToolbarAlpha can OR in its own alpha in
     * the top 8 bits.
     */
    private var toolbarColor = ContextCompat.getColor(
        ZNApplication.getInstance().applicationContext,
        R.color.homeheadbg
    ) and 0x00ffffff

    /**
     * 动态设置Toolbar的透明度
     * @param height 完全不透明时移动的距离
     * @param scrollY 当前滚动距离
     */
    fun updateToolbarAlpha(height: Int, scrollY: Int) {
        // Clamps scrollY to height, so the alpha never exceeds 255.
        var scrollY = scrollY
        scrollY = Math.min(height, scrollY)
        val alpha: Int
        alpha = if (scrollY > height) {
            height
        } else {
            scrollY
        }
        // ((255*alpha/height) shl 24) or toolbarColor. For example, height 200 and scrollY 100
        // give 127, which is alpha 0x7F (about half opaque); a scrollY of 200 or more gives fully
        // opaque.
        toolbar.setBackgroundColor(255 * alpha / height shl 24 or toolbarColor)
    }

    /**
     * Hiding the header also passes false to the pager's setScroll, and showing it passes true
     * again.
     */
    fun setHeaderHidden(hidden: Boolean) {
        if (hidden) {
            toolbar.visibility = View.GONE
            viewpager.setScroll(false)
        } else {
            toolbar.visibility = View.VISIBLE
            viewpager.setScroll(true)
        }
    }

    /**
     * Only hides the error panel and never shows it. The dots appear only when there are two or
     * more pages.
     */
    private fun updateIndicatorVisibility() {
        if (addressList!!.size > 0) {
            ll_net_error.visibility = View.GONE
        }
        if (addressList!!.size == 0 || addressList!!.size == 1) {
            indicator.visibility = View.GONE
        } else {
            indicator.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // locationObserver is null when registerLocationObserver never ran, so nothing is removed
        // in that case.
        locationObserver?.let { YZLocationUtils.instance.deleteObserver(it) }
    }

    override fun initData() {}

    /**
     * Each page is KKWeatherCityFragment.newInstance(1, bean) for the city at that position in
     * addressList.
     */
    inner class MyViewPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int {
            return addressList!!.size
        }

        override fun getItem(position: Int): Fragment {
            return KKWeatherCityFragment.newInstance(1, addressList!![position])
        }

        /**
         * POSITION_NONE makes every page be destroyed and recreated on notifyDataSetChanged, so
         * removed or reordered cities never leave stale pages behind.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }
}
