/*
 * Shows a wardrobe screen: six category tabs fill a left list of sub-categories, and a two-column
 * grid on the right shows the stored items that match the chosen tab and sub-category. Two fields
 * drive the grid. buildCategoryItems sets currentCategory, left-list clicks set
 * selectedSubCategory (-1 for "全部"), and refreshGroupView rebuilds the grid from wardrobeList
 * using both. wardrobeList is reloaded from WardrobeStorage on every resume and after each delete,
 * so the grid shows items added through the camera or picture screens this fragment opens.
 * Deleting removes one item from its group, saves that group, then reloads and refreshes.
 */
package com.th.weather.risingsun.ui.wardrobe

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.th.weather.risingsun.R
import com.th.weather.risingsun.ui.base.WGBaseFragment
import com.th.weather.risingsun.util.CacheUtils

import app.common.core.shared.feature.wardrobe.DeleteDialog
import app.common.core.shared.feature.wardrobe.PhotoSelectDialog
import app.common.core.shared.feature.wardrobe.WardrobeStorage
import AppHolder.base.core.common.ext.getCameraPermissions
import AppHolder.base.core.common.ext.getStoragePermissions
import AppHolder.base.core.common.ext.requestCode
import AppHolder.base.core.common.ext.requestPermissions
import AppHolder.base.core.common.ext.requestStorageAccess
import AppHolder.base.core.common.ext.runOnActivity
import com.th.weather.risingsun.ad.AdLoader
import com.th.weather.risingsun.util.ClickUtils

class WardrobeFragment : WGBaseFragment() {

    /**
     * The left adapter lists the sub-categories of the current tab. The right adapter backs the
     * item grid and is moved onto a new RecyclerView on every refresh.
     */
    private var leftAdapter: WardrobeLeftAdapter? = null
    private var rightAdapter: WardrobeRightAdapter? = null
    /**
     * Every group returned by WardrobeStorage, each with a status (matched against the tab), a
     * code (matched against the sub-category) and its own items list. It is replaced as a whole on
     * reload; the delete handler's single removal is the only in-place edit.
     */
    private var wardrobeList = ArrayList<WardrobeBean>()

    /**
     * Tab index, 0 to 5 from the tab handlers, set only by buildCategoryItems.
     */
    private var currentCategory = 0
    /**
     * -1 means no sub-category filter; otherwise it holds the code of the tapped left-list entry.
     */
    private var selectedSubCategory = -1
    /**
     * Backs the left list. Position p holds code p - 1 because entry 0 is always "全部" with code
     * -1, so position 3 in any tab means code 2.
     */
    private val categoryItems = mutableListOf<WardrobeBean>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_wardrobe
    }

    override fun initView() {

        // Arms the one-time ad load in onResume; that check clears the flag again, so later
        // resumes skip the load.
        CacheUtils.put("isFirst3", true)

        val topChats = requireView().findViewById<RelativeLayout>(R.id.rl_wardrobe_top)
        // Loads an ad into the top bar each time the view is set up.
        AdLoader.load(requireActivity(), topChats)

        val layoutLeft = LinearLayoutManager(requireActivity())
        layoutLeft.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recycler_wardrobe_left).layoutManager =
            layoutLeft
        // Item animations are turned off for the left list.
        requireView().findViewById<RecyclerView>(R.id.recycler_wardrobe_left).itemAnimator = null
        leftAdapter = WardrobeLeftAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_wardrobe_left).adapter = leftAdapter


        // Not attached here; refreshGroupView gives it to each grid it creates.
        rightAdapter = WardrobeRightAdapter()


        //添加 UI 逻辑
        ClickUtils.setOnClick(requireView().findViewById<FrameLayout>(R.id.fl_wardrobe_shangyi), object : ClickUtils.OnClickListener {
            // The six tab handlers differ only in the level passed and in which indicator stays
            // visible. Each one swaps the left list, resets the sub-category filter through
            // buildCategoryItems, and rebuilds the grid for the new tab.
            override fun onClick() {
                runOnActivity(requireActivity()) {
                    // buildCategoryItems must run before refreshGroupView, since it sets the
                    // currentCategory and the -1 filter that the refresh reads.
                    leftAdapter?.setList(buildCategoryItems(0))
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.GONE
                    refreshGroupView()
                }
            }
        })
        ClickUtils.setOnClick(requireView().findViewById<FrameLayout>(R.id.fl_wardrobe_xiazhuang), object : ClickUtils.OnClickListener {
            override fun onClick() {
                runOnActivity(requireActivity()) {
                    leftAdapter?.setList(buildCategoryItems(1))
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.GONE
                    refreshGroupView()
                }
            }
        })
        ClickUtils.setOnClick(requireView().findViewById<FrameLayout>(R.id.fl_wardrobe_taozhuang), object : ClickUtils.OnClickListener {
            override fun onClick() {
                runOnActivity(requireActivity()) {
                    leftAdapter?.setList(buildCategoryItems(2))
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.GONE
                    refreshGroupView()
                }
            }
        })
        ClickUtils.setOnClick(requireView().findViewById<FrameLayout>(R.id.fl_wardrobe_waitao), object : ClickUtils.OnClickListener {
            override fun onClick() {
                runOnActivity(requireActivity()) {
                    leftAdapter?.setList(buildCategoryItems(3))
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.GONE
                    refreshGroupView()
                }
            }
        })
        ClickUtils.setOnClick(requireView().findViewById<FrameLayout>(R.id.fl_wardrobe_peishi), object : ClickUtils.OnClickListener {
            override fun onClick() {
                runOnActivity(requireActivity()) {
                    leftAdapter?.setList(buildCategoryItems(4))
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.GONE
                    refreshGroupView()
                }
            }
        })
        ClickUtils.setOnClick(requireView().findViewById<FrameLayout>(R.id.fl_wardrobe_xiezi), object : ClickUtils.OnClickListener {
            override fun onClick() {
                runOnActivity(requireActivity()) {
                    leftAdapter?.setList(buildCategoryItems(5))
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.VISIBLE
                    refreshGroupView()
                }
            }
        })
        // The add button opens the photo source dialog; the grid itself is only refreshed on the
        // next resume.
        ClickUtils.setOnClick(requireView().findViewById<ImageView>(R.id.tv_wardrobe_right_add), object : ClickUtils.OnClickListener {
            override fun onClick() {
                runOnActivity(requireActivity()) {
                    showSelectDialog()
                }
            }
        })
        // Position indexes categoryItems, the list the adapter was given, so it yields that
        // entry's code; tapping "全部" at position 0 sets -1 and clears the filter. The grid is
        // rebuilt in the setOnItemSelected callback below, not here.
        leftAdapter?.setOnItemClickListener { adapter, view, position ->
            runOnActivity(requireActivity()) {
                selectedSubCategory = categoryItems[position].code
                leftAdapter?.setSelectedPosition(position)
            }
        }
        leftAdapter?.setOnItemSelected { _, _ ->
            refreshGroupView()
        }
        // The dialog is built once and reused. Its listener is replaced on every tap, so delete
        // always acts on the item from the latest tap.
        rightAdapter?.setOnDeleteClick { _, item ->
            runOnActivity(requireActivity()) {
                if (deleteDialog == null) {
                    deleteDialog = DeleteDialog(requireActivity())
                }
                deleteDialog!!.setOnDeleteListener(object : DeleteDialog.OnDeleteListener {
                    override fun delete() {
                        requireActivity().runOnUiThread {
                            // find the group holding the item and the item's index in it
                            var selectedSuithang = -1
                            var selectedTheme = -1
                            if (wardrobeList.isNotEmpty()) {
                                for (i in wardrobeList.indices) {
                                    // A group matches when its status equals the item's level and
                                    // its code equals the item's status. The fields are paired
                                    // crosswise like this, so a change on either side must keep
                                    // that pairing.
                                    if (wardrobeList[i].status == item.level && wardrobeList[i].code == item.status) {
                                        val themeList = wardrobeList[i].items
                                        for (j in themeList.indices) {
                                            // Codes can repeat after a delete: the tapped item itself.
                                            if (themeList[j] === item) {
                                                selectedTheme = j
                                            }
                                        }
                                        // The group index is recorded for each matching group,
                                        // whether or not the item was found in it.
                                        selectedSuithang = i
                                    }
                                }
                            }

                            // Nothing is removed or saved if no group matched or the item was not
                            // found by identity; the list is still reloaded and the grid redrawn
                            // either way.
                            if (selectedSuithang != -1 && selectedTheme != -1) {
                                wardrobeList[selectedSuithang].items.removeAt(selectedTheme)
                                WardrobeStorage.save(wardrobeList[selectedSuithang])
                            }

                            // Reloading swaps the edited in-memory list for whatever storage now
                            // returns.
                            wardrobeList = WardrobeStorage.getWardrobeList()
                            refreshGroupView()
                        }
                        // Runs after runOnUiThread returns. When delete is called on the UI
                        // thread, that block runs at once, so the dismiss follows the removal.
                        deleteDialog?.dismiss()
                    }
                })
                deleteDialog!!.show()
            }
        }
    }

    private fun refreshGroupView() {
        // The container is emptied first, so repeated refreshes never stack more than one grid.
        // The right adapter is shared: the old grid lets go of it, and it is reattached to each
        // new RecyclerView.
        (requireView().findViewById<LinearLayout>(R.id.ll_wardrobe_group).getChildAt(0) as? RecyclerView)?.adapter = null
        requireView().findViewById<LinearLayout>(R.id.ll_wardrobe_group).removeAllViews()
        val wardrobeRecyclerView = RecyclerView(requireActivity())
        // Two columns; the new RecyclerView gets no item animator change, unlike the left list.
        wardrobeRecyclerView.layoutManager = GridLayoutManager(context, 2)
        wardrobeRecyclerView.adapter = rightAdapter
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        requireView().findViewById<LinearLayout>(R.id.ll_wardrobe_group)
            .addView(wardrobeRecyclerView, params)

        // With -1, every item of every group in the current tab is shown; otherwise only groups
        // whose code equals the sub-category count. Example: with currentCategory 1 and groups
        // (status 1, code 0, 3 items), (status 1, code 1, 2 items) and (status 0, code 0, 4
        // items), -1 gives 5 items and sub-category 1 gives 2.
        if (selectedSubCategory == -1) {
            val wardrobeData = ArrayList<WardrobeBean>()
            // An empty wardrobeList, or no matching group, hands the adapter an empty list.
            if (wardrobeList.isNotEmpty()) {
                for (i in wardrobeList.indices) {
                    if (wardrobeList[i].status == currentCategory) {
                        val skuList = wardrobeList[i].items
                        // Items of the matching groups are concatenated in wardrobeList order into
                        // one flat list.
                        wardrobeData.addAll(skuList)
                    }
                }
            }
            rightAdapter?.setList(wardrobeData)
        } else {
            val wardrobeData = ArrayList<WardrobeBean>()
            if (wardrobeList.isNotEmpty()) {
                for (i in wardrobeList.indices) {
                    if (wardrobeList[i].status == currentCategory && wardrobeList[i].code == selectedSubCategory) {
                        val skuList = wardrobeList[i].items
                        wardrobeData.addAll(skuList)
                    }
                }
            }
            rightAdapter?.setList(wardrobeData)
        }

    }

    /**
     * Has a side effect: it sets currentCategory, which refreshGroupView filters on, and returns
     * the sub-category filter to "全部". It also returns the shared categoryItems list itself, not
     * a copy, so the next call clears and refills the same instance.
     */
    private fun buildCategoryItems(level: Int): MutableList<WardrobeBean> {
        currentCategory = level
        selectedSubCategory = -1
        categoryItems.clear()
        // A level outside 0 to 5 leaves categoryItems empty while currentCategory still takes that
        // level, so the grid then shows nothing.
        when (level) {
            0 -> {
                // Each tab starts with a "全部" entry of code -1, the same value selectedSubCategory
                // uses for no filter; the remaining entries take codes from 0 upward.
                categoryItems.add(WardrobeBean(-1, "全部", "", 0))
                categoryItems.add(WardrobeBean(0, "短袖", "", 0))
                categoryItems.add(WardrobeBean(1, "长袖", "", 0))
                categoryItems.add(WardrobeBean(2, "卫衣", "", 0))
                categoryItems.add(WardrobeBean(3, "毛衣", "", 0))
                categoryItems.add(WardrobeBean(4, "秋衣", "", 0))
                categoryItems.add(WardrobeBean(5, "其他", "", 0))
            }

            1 -> {
                categoryItems.add(WardrobeBean(-1, "全部", "", 1))
                categoryItems.add(WardrobeBean(0, "短下装", "", 1))
                categoryItems.add(WardrobeBean(1, "长裤", "", 1))
                categoryItems.add(WardrobeBean(2, "长裙", "", 1))
                categoryItems.add(WardrobeBean(3, "棉裤", "", 1))
                categoryItems.add(WardrobeBean(4, "其他", "", 1))

            }

            2 -> {
                categoryItems.add(WardrobeBean(-1, "全部", "", 2))
                categoryItems.add(WardrobeBean(0, "夏装套装", "", 2))
                categoryItems.add(WardrobeBean(1, "长袖连衣裙", "", 2))
                categoryItems.add(WardrobeBean(2, "秋装套装", "", 2))
                categoryItems.add(WardrobeBean(3, "冬装套装", "", 2))

            }

            3 -> {
                categoryItems.add(WardrobeBean(-1, "全部", "", 3))
                categoryItems.add(WardrobeBean(0, "薄外套", "", 3))
                categoryItems.add(WardrobeBean(1, "厚外套", "", 3))
                categoryItems.add(WardrobeBean(2, "羽绒服", "", 3))

            }

            4 -> {
                categoryItems.add(WardrobeBean(-1, "全部", "", 4))
                categoryItems.add(WardrobeBean(0, "包包", "", 4))
                categoryItems.add(WardrobeBean(1, "围巾", "", 4))
                categoryItems.add(WardrobeBean(2, "毛呢帽", "", 4))
                categoryItems.add(WardrobeBean(3, "鸭舌帽", "", 4))
                categoryItems.add(WardrobeBean(4, "其他", "", 4))
            }

            5 -> {
                categoryItems.add(WardrobeBean(-1, "全部", "", 5))
                categoryItems.add(WardrobeBean(0, "帆布鞋", "", 5))
                categoryItems.add(WardrobeBean(1, "马丁靴", "", 5))
                categoryItems.add(WardrobeBean(2, "凉拖鞋", "", 5))
                categoryItems.add(WardrobeBean(3, "运动鞋", "", 5))
                categoryItems.add(WardrobeBean(4, "其他", "", 5))
            }
        }

        return categoryItems
    }

    /**
     * Sets tab 0 and the -1 filter before onResume's first grid refresh reads them.
     */
    override fun initData() {
        // 初始化左侧列表
        leftAdapter?.setNewInstance(buildCategoryItems(0))
    }

    /**
     * Both dialogs are created on first use and then kept and reused for later taps.
     */
    private var dialog: PhotoSelectDialog? = null
    private var deleteDialog: DeleteDialog? = null

    @SuppressLint("CheckResult")
    private fun showSelectDialog() {
        if (dialog == null)
            dialog = PhotoSelectDialog(requireActivity())
        // The listener is set again before every show, replacing any earlier one.
        dialog!!.setOnSelectListener(object : PhotoSelectDialog.OnSelectListener {
            override fun onTakePhoto() {
                // Asks for camera permissions with request code 1 and passes takePhoto as the
                // block requestPermissions runs.
                requestPermissions(
                    requireActivity(),
                    getCameraPermissions(),
                    1
                ) {
                    takePhoto()
                }
            }

            override fun onChoosePicture() {
                // Asks for storage permissions with request code 4 and passes choosePicture as the
                // block.
                requestPermissions(
                    requireActivity(),
                    getStoragePermissions(),
                    4
                ) {
                    choosePicture()
                }
            }
        })
        dialog!!.show()
    }

    private fun takePhoto() {
        runOnActivity(requireActivity()) {
            // Opens the camera screen with isTake set to true; anything it saves shows up when
            // this fragment resumes and reloads storage.
            startActivity(
                Intent(
                    requireActivity(),
                    TakeCamWMActivity::class.java
                ).apply {
                    putExtra("isTake", true)
                })
        }
    }

    private fun choosePicture() {
        runOnActivity(requireActivity()) {
            // Opens the picture chooser screen; new items likewise appear on the next resume.
            startActivity(Intent(requireActivity(), ChoosePictureQTBaseActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()

        // Loads the second ad into its container only on the first resume after initView set the
        // flag.
        if (CacheUtils.getBoolean("isFirst3")) {
            CacheUtils.put("isFirst3", false)
            AdLoader.load(
                requireActivity(),
                requireView().findViewById<FrameLayout>(R.id.fl_a_container)
            )
        }
        // onResume runs on the main thread, so runOnUiThread executes this reload immediately,
        // before the refresh below reads wardrobeList.
        requireActivity().runOnUiThread {
            wardrobeList = WardrobeStorage.getWardrobeList()
        }

        // Rebuilds the grid on every resume, so items saved by the camera or picture screens
        // appear on return.
        refreshGroupView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Compares against the code from requestCode(); on a match it asks for storage access and
        // opens the picture chooser in the block it passes.
        if (requestCode == requestCode()) {
            requestStorageAccess {
                choosePicture()
            }
        }
    }
}
