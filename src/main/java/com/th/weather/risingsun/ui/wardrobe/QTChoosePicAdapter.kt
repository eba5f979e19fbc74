/*
 * Shows the album grid with two view types, the camera cell (0) and pictures (1). The camera cell
 * is put at the front of the starting list, and a data observer puts it back after each full data
 * change. Taps on the camera area and on each check box arrive as child clicks for the owner to
 * handle.
 */
package com.th.weather.risingsun.ui.wardrobe

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.th.weather.risingsun.R

/** The album grid: the camera cell first, then the pictures with their check boxes. */
class QTChoosePicAdapter(private val activity: Activity, list: MutableList<ChoosePicBean>) :
    BaseMultiItemQuickAdapter<ChoosePicBean, BaseViewHolder>(list) {

    init {
        addItemType(CAMERA, R.layout.item_choose_camera)
        addItemType(PICTURE, R.layout.item_choose_picture)
        // The owner tells the two child clicks apart by their view ids.
        addChildClickViewIds(R.id.take_camera_rl_chose, R.id.picture_checkbox)
        // The list is refilled in place by its owner: keep the camera cell in front.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Runs on each notifyDataSetChanged, putting the camera cell back at the front if the
            // refilled list lacks it.
            override fun onChanged() = keepCamera()
        })
        keepCamera()
    }

    private fun keepCamera() {
        // Inserts a camera cell with an empty path only when the first item is not already one, so
        // repeated calls never add a second. An empty list gains just the camera cell.
        if (data.firstOrNull()?.type != CAMERA) data.add(0, ChoosePicBean("", CAMERA))
    }

    override fun convert(holder: BaseViewHolder, item: ChoosePicBean) {
        // The camera cell needs no binding beyond its layout.
        if (item.type != PICTURE) return
        Glide.with(activity).load(item.path).placeholder(R.mipmap.glide_error_img)
            .into(holder.getView<ImageView>(R.id.iv_choose_picture))
        // The check box shows the item's checked flag through its selected state.
        holder.getView<ImageView>(R.id.picture_checkbox).isSelected = item.checked
    }

    companion object {
        const val CAMERA = 0
        const val PICTURE = 1
    }
}
