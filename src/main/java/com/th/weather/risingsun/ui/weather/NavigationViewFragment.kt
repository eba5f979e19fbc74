/*
 * Shows the saved city list in a side drawer and lets the user pick, delete, reorder or add
 * cities. setupRecyclerView attaches a swipe-to-delete menu, per-row click handlers, long-press
 * drag reordering and the add button, then loads the list from AddressManager through
 * refreshCityList. Picking or swipe-deleting a city is announced over EventBus 100 ms later
 * through a main-thread handler, and onDestroyView drops any of those posts still pending. The
 * drawer given to create is closed when a city is picked or the add screen opens.
 */
package com.th.weather.risingsun.ui.weather

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.MessageEvent
import com.th.weather.risingsun.bean.ZNAdressManagerBean
import com.th.weather.risingsun.ui.base.WGBaseFragment
import com.th.weather.risingsun.ui.weather.address.KKCitySelectActivity
import com.th.weather.risingsun.ui.weather.address.SlideCityManagerAdapter
import com.th.weather.risingsun.view.SpaceDecoration
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import AppHolder.base.core.common.ext.runIfNotNull
import com.th.weather.risingsun.util.AddressManager
import com.th.weather.risingsun.util.DensityUtils
import com.th.weather.risingsun.util.DragHelper
import com.th.weather.risingsun.util.ToastUtils
import kotlinx.android.synthetic.main.fragment_navigation_menu.*
import org.greenrobot.eventbus.EventBus
import java.util.Collections

/**
 * 侧边栏城市列表 Fragment.
 */
class NavigationViewFragment : WGBaseFragment() {

    /**
     * Created once per fragment and reused when resetRecycler runs setupRecyclerView again, so its
     * listeners are set again on the same object.
     */
    private val adapter by lazy { SlideCityManagerAdapter() }

    private var reloadPending: Boolean = false
    /**
     * Guards text_city taps: the first pick sets it, and later picks return early. This class only
     * ever sets it to true.
     */
    var busy: Boolean = false
    var cached: Boolean? = false
    /**
     * Bound to the main looper, so the delayed EventBus posts run on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    // Each instance closes the drawer given to its own create call.
    var drawerLayout: DrawerLayout? = null


    companion object {
        fun create(drawerLayout1: DrawerLayout): NavigationViewFragment {
            return NavigationViewFragment().apply { drawerLayout = drawerLayout1 }
        }
    }

    override fun getLayoutId() = R.layout.fragment_navigation_menu

    override fun initData() {
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initView() {

        // Added here rather than in setupRecyclerView, so resetRecycler does not stack a second 8
        // dp spacing decoration.
        recycler_city.addItemDecoration(SpaceDecoration(DensityUtils.dp2px(8f)))

        setupRecyclerView()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setupRecyclerView() {

        recycler_city.layoutManager = LinearLayoutManager(requireContext())
        // The swipe library refuses a menu creator or menu click listener once an adapter is
        // attached, so the adapter is detached first and reattached below.
        recycler_city.adapter = null

        // Gives every row one right-side item, 50 dp wide and full height. The analytics event is
        // logged each time a row's menu is built.
        recycler_city.setSwipeMenuCreator { _, rightMenu, _ ->
            MobclickAgent.onEvent(activity, "deleteBill")

            val deleteItem = SwipeMenuItem(activity).apply {
                setBackground(R.drawable.selector_red)
                text = "删除"
                setTextSize(12)
                setTextTypeface(Typeface.DEFAULT_BOLD)
                setTextColor(resources.getColor(R.color.white))
                width = DensityUtils.dp2px(50f)
                height = LinearLayout.LayoutParams.MATCH_PARENT
            }
            rightMenu.addMenuItem(deleteItem)
        }

        // Swipe delete refuses the location city and the last remaining city. On success it
        // reloads the list and, 100 ms later, posts "city_select_change" with id -1. The img_close
        // path below posts no event.
        recycler_city.setOnItemMenuClickListener { bridge, position ->
            runIfNotNull(requireActivity()) request@{
                bridge.closeMenu()
                val model = adapter.data[position]
                if (model.isLocation) {
                    ToastUtils.show("不能删除定位城市")
                    return@request
                }
                val addressModels: List<ZNAdressManagerBean> = AddressManager.getCityList()
                // For example, with one saved city the delete is refused and the list stays
                // unchanged.
                if (addressModels.size == 1) {
                    ToastUtils.show("城市不能为空")
                    return@request
                }
                if (AddressManager.deleteCity(model)) {
                    refreshCityList()
                    handler.postDelayed(
                        { EventBus.getDefault().post(MessageEvent(-1, "city_select_change")) },
                        100L
                    )
                }
            }
        }

        recycler_city.adapter = adapter

        val defaultItemAnimator = DefaultItemAnimator().apply {
            addDuration = 1000
            removeDuration = 1000
        }
        recycler_city.itemAnimator = defaultItemAnimator

        adapter.run {
            setEnableLoadMore(false)
            notifyDataSetChanged()
            setEmptyView(R.layout.weather_city_cell_empty)

            // Handles taps on child views, dispatched by the tapped view's id.
            setOnItemChildClickListener { adapter1, view, position ->
                val model = adapter1.data[position] as ZNAdressManagerBean
                when (view.id) {
                    R.id.text_city -> {
                        runIfNotNull(requireActivity()) request@{
                            // Taps are ignored while row animations run. Those animations last
                            // 1000 ms with the durations set above.
                            if (adapter.isAnimating) return@request
                            if (busy) return@request
                            busy = true

                            // The drawer closes at once, and the selection event follows 100 ms
                            // later.
                            handler.postDelayed(
                                { EventBus.getDefault().post(MessageEvent(model.cityId, "city_select")) },
                                100
                            )
                            drawerLayout?.closeDrawers()
                        }
                    }

                    R.id.img_close -> {
                        if (model.isLocation) {
                            ToastUtils.show("不能删除定位城市")
                            return@setOnItemChildClickListener
                        } else {
                            val addressModels = AddressManager.getCityList()
                            if (addressModels.size == 1) {
                                ToastUtils.show("城市不能为空")
                                return@setOnItemChildClickListener
                            }
                            if (AddressManager.deleteCity(model)) {
                                cached = true
                                refreshCityList()
                            }
                        }

                    }
                    // Reloads only when AddressManager reports that the selection was applied.
                    R.id.text_cityname -> if (AddressManager.setSelected(model, true)) {
                        cached = true
                        refreshCityList()
                    }

                }

            }
        }

        recycler_city.isLongPressDragEnabled = true
        recycler_city.setOnItemMoveListener(object : OnItemMoveListener {
            override fun onItemMove(
                viewHolder: RecyclerView.ViewHolder,
                currentPos: RecyclerView.ViewHolder
            ): Boolean {
                val fromPosition = viewHolder.adapterPosition
                val position = currentPos.adapterPosition
                // The first entry stays in place
                if (fromPosition == 0) return false
                if (position == 0) return false

                // Neighbouring rows are swapped and saved on every drag step, so the stored order
                // follows the drag. For example, moving row 3 to row 1 saves after swaps (3,2) and
                // (2,1).
                Collections.swap(adapter.data, fromPosition, position)
                AddressManager.saveCityList(adapter.data)
                // Notifies a move rather than a full change, so only the dragged row animates.
                adapter.notifyItemMoved(fromPosition, position)
                return true
            }

            override fun onItemDismiss(viewHolder: RecyclerView.ViewHolder?) {
            }
        })

        // Tapping the button closes the drawer and opens city selection with mode 1.
        DragHelper.instance.attach(btn_add) {
            runIfNotNull(requireActivity()) request@{
                MobclickAgent.onEvent(this.requireContext(), "wxtq_tjcs")
                drawerLayout?.closeDrawers()
                KKCitySelectActivity.start(requireContext(), 1)
            }
        }
        // First load of the list from AddressManager.
        refreshCityList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The handler outlives the view, so pending selection events are cleared here and do not
        // fire after the view is gone.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Replaces the adapter data with AddressManager's current list. Every path that changes cities
     * calls this afterwards.
     */
    fun refreshCityList() {
        val addressModels = AddressManager.getCityList()
        adapter.setNewData(addressModels)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun resetRecycler() {

        // Rebuilds the list in full: it detaches the same adapter, installs the menu and listeners
        // again, reattaches the adapter and reloads the cities.
        setupRecyclerView()
    }

}
