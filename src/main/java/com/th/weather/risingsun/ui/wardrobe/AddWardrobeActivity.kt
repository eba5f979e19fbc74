/*
 * Lets the user file a batch of picked images, passed in as a list of image URI strings, into one
 * wardrobe category. initView builds a three-column grid of fixed categories from
 * createWardrobeList. The adapter's select callback records the chosen entry in selectedWardrobe
 * and toggles the save button. The save handler merges the new images with the stored items of the
 * matching category from WardrobeStorage, keeps each category to at most 50 items, and saves after
 * a confirm dialog. initData shows how many images came in and a preview of the first one.
 */
package com.th.weather.risingsun.ui.wardrobe

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.th.weather.risingsun.R
import com.th.weather.risingsun.ui.base.WGBaseActivity
import AppHolder.base.core.common.ext.setOnClick
import com.th.weather.risingsun.util.StatusBarUtil
import com.th.weather.risingsun.util.ToastUtils
import app.common.lib.core.dialog.DialogUtils
import app.common.core.shared.feature.wardrobe.WardrobeStorage

class AddWardrobeActivity : WGBaseActivity() {
    /**
     * Image URI strings from the launching intent's "imageUriList" extra; null when the extra is
     * absent.
     */
    private var imageUriList: ArrayList<String>? = null
    private var adapter: AddWardrobeAdapter? = null
    /**
     * Placeholder with -1 status and -1 code until the user picks a category; on save, stored
     * entries are matched by these two values.
     */
    private var selectedWardrobe = WardrobeBean(-1, "", "", -1, -1)

    override fun getLayoutId(): Int {
        return R.layout.activity_add_wardrobe
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setStatusBarPadding(this, findViewById(R.id.rl_wardrobe_add_top))
        imageUriList = intent?.getStringArrayListExtra("imageUriList")
        findViewById<RecyclerView>(R.id.recycler_wardrobe_add).layoutManager =
            GridLayoutManager(this, 3)
        adapter = AddWardrobeAdapter(createWardrobeList()).apply {
            // Each selection replaces selectedWardrobe and sets the save button's enabled state
            // from the adapter's flag.
            setOnSelectListener { _, wardrobe, isEnabled ->
                DialogUtils.showDialog(this@AddWardrobeActivity) {}
                selectedWardrobe = wardrobe
                findViewById<TextView>(R.id.tv_wardrobe_add_save).isEnabled = isEnabled
            }
        }
        findViewById<RecyclerView>(R.id.recycler_wardrobe_add).adapter = adapter
        findViewById<ImageView>(R.id.iv_wardrobe_add_back).setOnClick {
            finish()
        }
        // Close asks through a dialog before finishing, whereas back finishes at once.
        findViewById<ImageView>(R.id.iv_wardrobe_add_close).setOnClick {
            DialogUtils.showDialog(this) {
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_wardrobe_add_save).setOnClick {
            // Starts empty, so a category with nothing stored begins a new list.
            var wardrobeList = arrayListOf<WardrobeBean>()
            // 已存储衣橱数据
            val wardrobes = WardrobeStorage.getWardrobeList()
            if (wardrobes.size > 0) {
                wardrobes.forEach {
                    // A stored entry matches on both status and code. If more than one matches,
                    // the last one's items are used, and the new images are appended to that list.
                    if (it.status == selectedWardrobe.status && it.code == selectedWardrobe.code) {
                        wardrobeList = it.items
                    }
                }
            }
            // 校验已存储的当前类型数据数量是否超出
            if (wardrobeList.size >= 50) {
                // Rejects before merging when the category already holds 50 or more items.
                ToastUtils.show("每个分类最多可添加50件衣服")
                return@setOnClick
            }
            if (imageUriList != null && imageUriList!!.size > 0) {
                for (i in 0 until imageUriList!!.size) {
                    // Each new item gets the current list size as its first value, so with 48
                    // stored, three images get 48, 49 and 50.
                    wardrobeList.add(WardrobeBean(wardrobeList.size, "", imageUriList!![i], selectedWardrobe.status, selectedWardrobe.code))
                }
            }
            // 校验待存和已存的当前类型数据数量是否超出
            if (wardrobeList.size > 50) {
                // This second check covers the merged total: 48 stored plus 3 new gives 51, which
                // is refused, and nothing is saved.
                ToastUtils.show("每个分类最多可添加50件衣服")
                return@setOnClick
            }
            // Only on confirm is the merged list attached to the selected entry and written
            // through WardrobeStorage.save, after which the screen closes.
            DialogUtils.showSaveDialog(this) {
                // 存储当前选中的衣橱文件
                selectedWardrobe.items = wardrobeList
                // 存储衣橱数据
                WardrobeStorage.save(selectedWardrobe)
                finish()
            }
        }
    }

    override fun initData() {
        imageUriList?.let {
            // Nothing is shown for an empty list. Otherwise it shows the count text and a
            // center-cropped preview of the first URI, using the same image as placeholder and
            // error fallback.
            if (it.size > 0) {
                findViewById<TextView>(R.id.tv_wardrobe_add_number).text =
                    it.size.toString()
                findViewById<ImageView>(R.id.iv_wardrobe_add_picture).let { iv ->
                    Glide.with(this).load(imageUriList!![0])
                        .apply(
                            RequestOptions()
                                .centerCrop()
                                .placeholder(R.mipmap.glide_error_img)
                                .error(R.mipmap.glide_error_img)
                        ).into(iv)
                }

            }
        }
    }

    /**
     * Builds the fixed category grid. Each group header has -1 as its last argument and its group
     * number first. The entries after it carry that group number last and their own index first,
     * starting at 0.
     */
    fun createWardrobeList(): List<WardrobeBean> {
        val list = mutableListOf<WardrobeBean>()
        list.add(WardrobeBean(0, "上装", "", -1))
        list.add(WardrobeBean(0, "短袖", "", 0))
        list.add(WardrobeBean(1, "长袖", "", 0))
        list.add(WardrobeBean(2, "卫衣", "", 0))
        list.add(WardrobeBean(3, "毛衣", "", 0))
        list.add(WardrobeBean(4, "秋衣", "", 0))
        list.add(WardrobeBean(5, "其他", "", 0))

        list.add(WardrobeBean(1, "下装", "", -1))
        list.add(WardrobeBean(0, "短下装", "", 1))
        list.add(WardrobeBean(1, "长裤", "", 1))
        list.add(WardrobeBean(2, "长裙", "", 1))
        list.add(WardrobeBean(3, "棉裤", "", 1))
        list.add(WardrobeBean(4, "其他", "", 1))

        list.add(WardrobeBean(2, "套装", "", -1))
        list.add(WardrobeBean(0, "夏装套装", "", 2))
        list.add(WardrobeBean(1, "长袖连衣裙", "", 2))
        list.add(WardrobeBean(2, "秋装套装", "", 2))
        list.add(WardrobeBean(3, "冬装套装", "", 2))

        list.add(WardrobeBean(3, "外套", "", -1))
        list.add(WardrobeBean(0, "薄外套", "", 3))
        list.add(WardrobeBean(1, "厚外套", "", 3))
        list.add(WardrobeBean(2, "羽绒服", "", 3))

        list.add(WardrobeBean(4, "配饰", "", -1))
        list.add(WardrobeBean(0, "包包", "", 4))
        list.add(WardrobeBean(1, "围巾", "", 4))
        list.add(WardrobeBean(2, "毛呢帽", "", 4))
        list.add(WardrobeBean(3, "鸭舌帽", "", 4))
        list.add(WardrobeBean(4, "其他", "", 4))

        list.add(WardrobeBean(5, "鞋子", "", -1))
        list.add(WardrobeBean(0, "帆布鞋", "", 5))
        list.add(WardrobeBean(1, "马丁靴", "", 5))
        list.add(WardrobeBean(2, "凉拖鞋", "", 5))
        list.add(WardrobeBean(3, "运动鞋", "", 5))
        list.add(WardrobeBean(4, "其他", "", 5))

        return list
    }
}
