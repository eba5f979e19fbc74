/*
 * Shows a vertical list of cloud types, each with an icon and a description, and copies a
 * description to the clipboard when its action icon is tapped. initView pads and clears the status
 * bar, fills the shared cloudList, and hands that same list to CloudAdapter. The adapter renders
 * each entry, and a banner slot sits second in the list. Taps on an item's iv_action reach the
 * companion onItemClick, which reads the tapped bean from the adapter's data and passes the copy
 * step to ActionUtil.runAction.
 */
package com.th.weather.risingsun.ui.cloud

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.th.weather.risingsun.R
import com.th.weather.risingsun.ui.base.WGBaseFragment

import com.th.weather.risingsun.util.StatusBarUtil
import com.th.weather.risingsun.action.ActionUtil

class CloudFragment : WGBaseFragment() {

    private lateinit var adapter: CloudAdapter
    /**
     * This is the same list instance the adapter receives, so any change to it changes the
     * adapter's data directly.
     */
    private var cloudList: MutableList<CloudBean> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.fragment_cloud
    }

    /**
     * requireView() is only valid once the view exists, so this must run after the layout is
     * inflated.
     */
    override fun initView() {
        //状态栏
        StatusBarUtil.setStatusBarPadding(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_cloud_top))
        StatusBarUtil.setTransparentStatusBar(requireActivity())

        requireView().findViewById<RecyclerView>(R.id.recycler_cloud).layoutManager = LinearLayoutManager(requireActivity()).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        // Clearing the item animator turns off change and insert animations for this list.
        requireView().findViewById<RecyclerView>(R.id.recycler_cloud).itemAnimator = null
        // createCloudList must run before the adapter is built, because the adapter takes the
        // filled list as its data.
        adapter = CloudAdapter(requireActivity(), createCloudList())
        requireView().findViewById<RecyclerView>(R.id.recycler_cloud).adapter = adapter
        adapter.setGridSpanSizeLookup { gridLayoutManager, viewType, position -> getSpanSize(gridLayoutManager, viewType, position) }
        // This listener only receives the child views registered in the adapter, which here is
        // just iv_action.
        adapter.setOnItemChildClickListener { quickAdapter, view, position -> onItemClick(this, quickAdapter, view, position) }
    }

    override fun initData() {
    }


    private fun createCloudList(): MutableList<CloudBean> {
        // Clearing first keeps repeated calls from stacking duplicates, since the same list object
        // is reused each time.
        cloudList.clear()
        cloudList.add(
            CloudBean(
                1, R.mipmap.icon_yvding,
                "积雨云",
                "积雨云云顶通常呈扁平的，呈砧状或羽状，是少数可以跨越低层、中层和高层的云彩之一。当看到积雨云的时，你可以合理推测附近或许会受到恶劣天气（如降雨/冰雹）的影响。",
                1
            )
        )
        // A placeholder at position 1 carries -1 for both numbers and empty text and reserves the
        // banner slot between the first and second clouds.
        cloudList.add(CloudBean(-1, -1, "", "", 2))
        cloudList.add(
            CloudBean(
                2, R.mipmap.icon_yuceng,
                "雨层云",
                "雨层云可以从大气层的中低层延伸出来，云层的厚度足以遮住太阳。无论何时，只要局部地区有持续的降雨或降雪(或预报提示有降雪)，它们就会产生。",
                1
            )
        )
        cloudList.add(
            CloudBean(
                3, R.mipmap.icon_jiyun,
                "积云",
                "积云的顶部是圆形的，膨胀的，在阳光照射下呈现明亮的白色,其底部却较为平坦，相对来说黑暗。当某处天气晴朗，阳光充足，积云会在上午时分出现，成长，直至傍晚消失。",
                1
            )
        )
        cloudList.add(
            CloudBean(
                4, R.mipmap.icon_cengjiyun,
                "层积云",
                "在多云的天气把积云铺满天空，在大气中有弱对流时，就会得到低矮、蓬松、灰或白色的，下面带有黑暗蜂窝状外观的云层一一层积云。",
                1
            )
        )
        cloudList.add(
            CloudBean(
                5, R.mipmap.icon_juanjiyun,
                "卷积云",
                "卷积云是由冰晶组成的生长在高海拔地区的小型白色云团，它们比高积云和层积云的个别云丘要小上许多，肉眼见只有颗粒大小。卷积云在日常少见,而且出现时长短暂，你偶尔会在冬天晴朗的时候看到它们。",
                1
            )
        )
        cloudList.add(
            CloudBean(
                6, R.mipmap.icon_juanyun,
                "卷云",
                "卷云是由微小的冰晶组成的薄薄的、白色的、纤细的几缕云，通常产生在晴朗的天气。卷云有时也会在暖锋和大规模风暴到来之前形成，所以也预示着风暴可能会来临。",
                1
            )
        )
        cloudList.add(
            CloudBean(
                7, R.mipmap.icon_gaocengyun,
                "高层云",
                "高层云，属中云族。偶尔呈悬球状，分布范围较广，会遮蔽局部或全部天空，颜色呈灰白或灰蓝。高层云的出现表明该地区有上升空气，通常倾向在暖锋或闭塞锋之前形成；在冷锋，也可和积云一起出现。",
                1
            )
        )
        cloudList.add(
            CloudBean(
                8, R.mipmap.icon_suiyun,
                "碎层云",
                "碎层云,层云的一种，是由层云分裂或由雾抬升而成的不规则碎片。该云形状多变，呈灰色或暗灰色，相比于碎积云颜色更深、结构更为分散，垂直延伸的程度更小。",
                1
            )
        )
        return cloudList
    }

    companion object {

        /**
         * Returns one span for every view type and position, so no item spans wider than the
         * others.
         */
        fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {

            return 1
        }

        fun onItemClick(
            fragment: CloudFragment,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            // The position comes from the adapter, so the cast depends on the adapter only holding
            // CloudBean items.
            val cloud: CloudBean = adapter.data[position] as CloudBean
            when (view.id) {
                R.id.iv_action -> {
                    // The clipboard copy is passed as a block, so when or whether it runs is
                    // decided by ActionUtil.runAction.
                    ActionUtil.runAction(fragment.requireActivity()) {
                        val cm = fragment.requireActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // The clip holds the tapped bean's description as plain text under a fixed
                        // label.
                        val mClipData: ClipData = ClipData.newPlainText("Label", cloud.description)
                        cm.setPrimaryClip(mClipData)
                        // A short toast confirms that the copy finished.
                        Toast.makeText(fragment.requireActivity(), "复制成功", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
