/*
 * Shows the saved cities from AddressManager and lets the user pick, delete, set as default or
 * reorder them, then reports the result to other screens through EventBus. initView wires every
 * button and row listener. Each change writes to AddressManager first, and refreshCityList then
 * reloads the adapter from it. Leaving the screen posts a city event after a 100 ms delay through
 * mainHandler. State is shared among the listeners: editMode, cityDeleted and the finishing guard,
 * which onBackPressed and the row tap read.
 */
package com.th.weather.risingsun.ui.weather.address

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.th.weather.risingsun.util.ClickUtils
import com.th.weather.risingsun.util.AddressManager as KKAdressManager
import com.th.weather.risingsun.util.ToastUtils as KKToast
import com.th.weather.risingsun.util.StatusBarUtil
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.MessageEvent
import com.th.weather.risingsun.bean.ZNAdressManagerBean
import com.th.weather.risingsun.ui.base.WGBaseVMActivity
import com.th.weather.risingsun.vm.WeatherViewModelYZ
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.Collections
import org.greenrobot.eventbus.EventBus

class KKCityManagerActivity : WGBaseVMActivity<WeatherViewModelYZ>() {
    private val adapter by lazy { KKCityManagerAdapter() }
    /**
     * Only the edit button writes this. onBackPressed reads it to decide whether to post an event,
     * while the adapter keeps its own editMode flag for row display.
     */
    private var editMode = false
    /**
     * Despite its name, this is set when a new default city is saved. onBackPressed then sends
     * that default city's id instead of a generic change event.
     */
    private var cityDeleted = false
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Stops a fast double tap on a row from queuing two selection events and two finish calls.
     */
    private var finishing = false

    override fun getLayoutId(): Int = R.layout.yz_activity_city_manager

    override fun createViewModel(): WeatherViewModelYZ =
        getViewModel()

    override fun observeViewModel() {}

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setStatusBarPadding(this, findViewById<LinearLayout>(R.id.ll_top))

        findViewById<ImageView>(R.id.btn_add).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tv_edit).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_finish).visibility = View.GONE

        findViewById<SwipeRecyclerView>(R.id.recycler_city).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRecyclerView>(R.id.recycler_city).adapter = adapter
        findViewById<SwipeRecyclerView>(R.id.recycler_city).itemAnimator =
            androidx.recyclerview.widget.DefaultItemAnimator().apply {
                addDuration = 1000
                removeDuration = 1000
            }
        // This layout is shown when the city list has no rows.
        adapter.setEmptyView(R.layout.default_img)

        adapter.setOnItemChildClickListener { quickAdapter, view, position ->
            val adressManagerBean = quickAdapter.data[position] as ZNAdressManagerBean
            when (view.id) {
                R.id.imgBtnDelete -> {
                    // The checks run in order: location city, default city, then the last
                    // remaining city. For example, with one non-default city left, the third check
                    // shows the toast and nothing is deleted.
                    if (adressManagerBean.isLocation) {
                        KKToast.show("不能删除定位城市")
                        return@setOnItemChildClickListener
                    }
                    if (adressManagerBean.isDefault) {
                        KKToast.show("不能删除默认城市")
                        return@setOnItemChildClickListener
                    }
                    if (KKAdressManager.getCityList().size == 1) {
                        KKToast.show("城市不能为空")
                        return@setOnItemChildClickListener
                    }
                    // The list is reloaded only when the store reports the deletion succeeded.
                    if (KKAdressManager.deleteCity(adressManagerBean)) {
                        refreshCityList()
                    }
                }
                R.id.ll_item -> {
                    // In edit mode, row taps are ignored, so dragging or deleting never also
                    // selects a city.
                    if (adapter.editMode) return@setOnItemChildClickListener
                    if (finishing) return@setOnItemChildClickListener
                    finishing = true
                    // The selection is posted 100 ms later, after finish() has started. onDestroy
                    // keeps callbacks when the activity is finishing, so the event still arrives.
                    mainHandler.postDelayed({
                        postSelectedCity(adressManagerBean)
                    }, 100)
                    finish()
                }
                R.id.tvDefault -> {
                    // After the default changes, the whole list is reloaded so every row redraws
                    // its default marker.
                    if (KKAdressManager.setDefaultCity(adressManagerBean)) {
                        cityDeleted = true
                        refreshCityList()
                    }
                }
            }
        }

        findViewById<SwipeRecyclerView>(R.id.recycler_city).setOnItemMoveListener(object :
            OnItemMoveListener {
            override fun onItemMove(srcHolder: RecyclerView.ViewHolder?, targetHolder: RecyclerView.ViewHolder?): Boolean {
                val fromPosition = srcHolder!!.adapterPosition
                val toPosition = targetHolder!!.adapterPosition
                // Row 0 is fixed. Nothing can be dragged from it or onto it. For example, a move
                // from 2 to 0 returns false and the list stays unchanged.
                if (fromPosition == 0 || toPosition == 0) return false
                // Each drag step swaps one pair and saves the full list at once, so the new order
                // is kept even if the screen closes mid-edit.
                Collections.swap(adapter.data, fromPosition, toPosition)
                KKAdressManager.saveCityList(adapter.data)
                adapter.notifyItemMoved(fromPosition, toPosition)
                return true
            }

            override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder?) {}
        })

        ClickUtils.setOnClick(findViewById<ImageButton>(R.id.ibn_back), object : ClickUtils.OnClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })

        ClickUtils.setOnClick(findViewById<LinearLayout>(R.id.ll_search), object : ClickUtils.OnClickListener {
            override fun onClick() {
                // Search and add both open the city picker with 1 and close this screen.
                KKCitySelectActivity.start(this@KKCityManagerActivity, 1)
                finish()
            }
        })

        ClickUtils.setOnClick(findViewById<ImageView>(R.id.btn_add), object : ClickUtils.OnClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@KKCityManagerActivity, "wxtq_tjcs")
                KKCitySelectActivity.start(this@KKCityManagerActivity, 1)
                finish()
            }
        })

        ClickUtils.setOnClick(findViewById<ImageView>(R.id.tv_edit), object : ClickUtils.OnClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@KKCityManagerActivity, "wxtq_bjcs")
                editMode = true
                adapter.editMode = true
                // A full rebind is needed because every row changes its controls when edit mode
                // switches.
                adapter.notifyDataSetChanged()
                findViewById<ImageView>(R.id.btn_add).visibility = View.GONE
                findViewById<ImageView>(R.id.tv_edit).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_finish).visibility = View.VISIBLE
                // Long-press dragging is turned on only while editing, and the finish button turns
                // it off again.
                findViewById<SwipeRecyclerView>(R.id.recycler_city).setLongPressDragEnabled(true)
            }
        })

        ClickUtils.setOnClick(findViewById<ImageView>(R.id.btn_finish), object : ClickUtils.OnClickListener {
            override fun onClick() {
                adapter.editMode = false
                adapter.notifyDataSetChanged()
                findViewById<ImageView>(R.id.btn_add).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.tv_edit).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btn_finish).visibility = View.GONE
                findViewById<SwipeRecyclerView>(R.id.recycler_city).setLongPressDragEnabled(false)
            }
        })

        refreshCityList()
    }

    override fun initData() {}

    /**
     * The list is always reread from the store rather than patched in place, so the adapter shows
     * exactly what was saved.
     */
    private fun refreshCityList() {
        val list = KKAdressManager.getCityList()
        adapter.setNewData(list)
    }

    override fun onBackPressed() {
        val cityList = KKAdressManager.getCityList()
        // An event is posted only after editing or when no city remains. A plain back press from
        // browsing posts nothing.
        if (editMode || cityList.isEmpty()) {
            val first = cityList.firstOrNull { it.isDefault }
            // For example, with cityDeleted true and a default city whose cityId is 5, the screen
            // posts "city_select" with 5. If no default was set, or its cityId is 0, it posts
            // "city_select_change" instead.
            if (cityDeleted && first != null && first.cityId != 0) {
                mainHandler.postDelayed({
                    postFirstCitySelect(first)
                }, 100)
            } else {
                mainHandler.postDelayed({
                    postCitySelectChange()
                }, 100)
            }
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A finishing screen's delayed posts still run: they carry the choice to the main screen
        // and hold no reference to this activity. Otherwise they are dropped here.
        if (!isFinishing) mainHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        private fun postFirstCitySelect(first: ZNAdressManagerBean) {
            EventBus.getDefault().post(MessageEvent(first.cityId, "city_select"))
        }
        private fun postSelectedCity(adressManagerBean: ZNAdressManagerBean) {
            EventBus.getDefault().post(MessageEvent(adressManagerBean.cityId, "city_select"))
        }
        private fun postCitySelectChange() {
            // This carries -1 instead of a city id, so receivers get a change signal without a
            // specific city.
            EventBus.getDefault().post(MessageEvent(-1, "city_select_change"))
        }
    }
}
