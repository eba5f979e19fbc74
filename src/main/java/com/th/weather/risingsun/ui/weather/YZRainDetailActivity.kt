/*
 * Shows a rain forecast list and a location title. `launch` stores the list and address in
 * companion fields before starting the activity, and `initView` reads those fields. So `launch`
 * (or `storeRainList`) must run before the activity is created. `onStart` attaches a page-state
 * helper to the content frame, and `findView` caches view lookups by id.
 */
package com.th.weather.risingsun.ui.weather

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.th.weather.risingsun.R
import com.th.weather.risingsun.adapter.YZWeatherRainAdapter
import com.th.weather.risingsun.bean.ZNAdressManagerBean
import com.th.weather.risingsun.bean.weather.MojiForecastBean
import com.th.weather.risingsun.ui.base.WGBaseActivity
import com.th.weather.risingsun.util.StatusBarUtil
import com.th.weather.risingsun.util.CacheUtils
import vendor.common.base.util.page.PageStateHelper

class YZRainDetailActivity : WGBaseActivity() {

    override fun getLayoutId() = R.layout.activity_rain_detail

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        CacheUtils.put("is_weather", true)
        CacheUtils.put("isFirst", true)
        StatusBarUtil.setStatusBarPadding(this, findView(R.id.rl_top) as RelativeLayout)
        StatusBarUtil.setTransparentStatusBar(this, false)
        (findView(R.id.iv_back) as ImageView).setOnClickListener {
            finish()
        }
        // `address` is a companion field shared by every instance, so the title always reflects
        // the most recent `launch` call.
        if (address != null) {
            (findView(R.id.tv_title) as TextView).visibility = View.VISIBLE
            // Title falls back from district to city to province.
            (findView(R.id.tv_title) as TextView).text = if (!address!!.district.isNullOrEmpty()) address!!.district else if (!address!!.city.isNullOrEmpty()) address!!.city else address!!.province ?: ""
        } else {
            (findView(R.id.tv_title) as TextView).visibility = View.GONE
        }
        val rainAdapter: BaseQuickAdapter<MojiForecastBean, BaseViewHolder> = YZWeatherRainAdapter()
        (findView(R.id.recyclerView) as RecyclerView).run {
            layoutManager = LinearLayoutManager(this@YZRainDetailActivity, RecyclerView.VERTICAL, false)
            adapter = rainAdapter
        }
        // `rainList` is read only here, so a later `storeRainList` call does not update a screen
        // that is already open.
        rainAdapter.setNewData(rainList)
    }

    override fun onStart() {
        super.onStart()
        val group = findView(R.id.fy_content) as FrameLayout
        // Runs on every `onStart`, so `attach` is repeated each time the activity becomes visible
        // again.
        PageStateHelper.attach(this, group)
    }

    companion object {
        private var rainList: MutableList<MojiForecastBean>? = null
        private var address: ZNAdressManagerBean? = null
        /**
         * Each call overwrites both fields, so the newest call decides what any activity created
         * afterwards displays.
         */
        fun launch(requireActivity: FragmentActivity, rainListOf: MutableList<MojiForecastBean>, address: ZNAdressManagerBean?) {
            storeRainList(rainListOf)
            this.address = address
            requireActivity.startActivity(Intent(requireActivity, YZRainDetailActivity::class.java))

        }

        fun storeRainList(rainList: MutableList<MojiForecastBean>?) {
            this.rainList = rainList
        }
    }

    /**
     * Keyed by view id and filled lazily by `findView`.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * A null lookup skips the `apply` block, so only found views are cached and a missing id is
     * searched again on each call.
     */
    fun findView(id: Int): View? = viewCache[id] ?: (findViewById<View>(id))?.apply {
        viewCache[id] = this
    }
}
