/*
 * Shows a three-column grid of hot cities taken from AddressManager and lets the user add one of
 * them to the saved city list. A tap first passes a two-second repeat guard. It is then refused if
 * ten cities are already saved or one with the same code exists, and otherwise goes to
 * AddressManager.addCity. After a successful add, a city-selection event is posted on EventBus
 * shortly afterwards through the main-thread handler. The screen then either finishes or returns
 * to MainActivity, depending on the value given to setSource.
 */
package com.th.weather.risingsun.ui.weather.address

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.MessageEvent
import com.th.weather.risingsun.bean.ZNAdressManagerBean
import com.th.weather.risingsun.ui.MainActivity
import com.th.weather.risingsun.ui.base.WGBaseFragment
import com.th.weather.risingsun.view.SpaceDecoration

import org.greenrobot.eventbus.EventBus

import com.th.weather.risingsun.util.DensityUtils
import com.th.weather.risingsun.util.StringUtils
import com.th.weather.risingsun.util.ToastUtils
import com.th.weather.risingsun.util.AddressManager

class KKHotCityFragment : WGBaseFragment() {
    private var mSource: Int = 0
    private var mClicking: Boolean = false
    private var mClickTime: Long = 0
    /**
     * Main-looper handler used only for the delayed event post; its queue is cleared in onDestroy.
     */
    private val mHandle: Handler = Handler(Looper.getMainLooper())
    override fun getLayoutId(): Int {
        return R.layout.fragment_address_manager_hot
    }
    private val hotCityAdapter: HotCityAdapter by lazy { HotCityAdapter(R.layout.item_hot_city) }
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (mClicking) return
        mClicking = true

        // 防重复点击
        if (System.currentTimeMillis() - mClickTime < 2000) {
            mClicking = false
            return
        }
        // The timestamp is stored before the limit and duplicate checks, so even a tap refused
        // below blocks further taps for two seconds. A tap rejected by the guard does not move the
        // window. Example: first tap at time t is handled, one at t+1500 ms is ignored, one at
        // t+2100 ms is handled.
        mClickTime = System.currentTimeMillis()
        mClicking = false

        // 添加
        val item = adapter.data[position] as ZNAdressManagerBean
        val cityList = AddressManager.getCityList()
        // Checked before addCity, so with exactly ten saved cities the limit message appears and
        // the list is not touched.
        if (cityList.size == 10) {
            ToastUtils.show("最多只能添加10个城市")
            return
        }

        //判断city是否已存在
        var isCityAdded: Boolean = false
        // A city counts as already added when any saved entry has an equal code; TextUtils.equals
        // also treats two null codes as equal.
        for (entity: ZNAdressManagerBean in cityList) {
            if (TextUtils.equals(item.code, entity.code)) {
                isCityAdded = true
            }
        }
        if (isCityAdded) {
            ToastUtils.show("当前城市已存在")
            return
        }
        if (AddressManager.addCity(item)) {
            // The event carries cityId with the "city_select" tag and is posted 100 ms later
            // rather than at once.
            mHandle.postDelayed({
                postCitySelected(item)
            }, 100)
            // When setSource received 3, the host activity is just closed; any other value goes
            // back to MainActivity.
            if (mSource == 3) {
                this.activity?.finish()
                return
            }
            val intent = Intent(activity, MainActivity::class.java)
            // CLEAR_TOP brings an existing MainActivity forward and removes the activities above
            // it, so the add screen does not stay on the back stack.
            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            this.activity?.finish()
        } else {
            // addCity returning false is reported with the same ten-city message.
            ToastUtils.show("最多只能添加10个城市")
        }
    }

    private fun postCitySelected(cityEntity: ZNAdressManagerBean) {
        EventBus.getDefault().post(MessageEvent(cityEntity.cityId, "city_select"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending city-selection post if the fragment is destroyed before its 100 ms
        // delay ends.
        mHandle.removeCallbacksAndMessages(null)
    }

    fun setSource(source: Int) {
        mSource = source
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(SpaceDecoration(DensityUtils.dp2px(8f)))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = hotCityAdapter
        hotCityAdapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }
        val hotCities = AddressManager.getHotCities()
        // A null or empty hot-city list leaves the adapter's current data unchanged.
        if (hotCities != null && hotCities.size > 0) {
            hotCityAdapter.setNewData(hotCities)
        }


    }

    override fun initData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    class HotCityAdapter(layoutResId: Int) : BaseQuickAdapter<ZNAdressManagerBean, BaseViewHolder>(layoutResId) {
        override fun convert(holder: BaseViewHolder, item: ZNAdressManagerBean) {
            if (!StringUtils.isEmpty(item.city)) {
                if (item.city!!.length > 5) {
                    holder.setText(R.id.tvCity, item.city!!.substring(0, 2))
                } else {
                    holder.setText(R.id.tvCity, item.city)
                }

            }
            // A cell is drawn as selected when AddressManager.findCityByCode returns non-empty
            // text for its code.
            holder.getView<TextView>(R.id.tvCity).isSelected = !TextUtils.isEmpty(AddressManager.findCityByCode(item.code))

        }
    }
}
