/*
 * Shows each saved garment's picture, loaded from the path held in its subtitle. Taps on the
 * delete icon go to the callback from setOnDeleteClick, together with the item at that position.
 */
package com.th.weather.risingsun.ui.wardrobe

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.th.weather.risingsun.R

/** The saved clothes of the chosen category: each picture (its path is the subtitle) with a delete button. */
class WardrobeRightAdapter : BaseQuickAdapter<WardrobeBean, BaseViewHolder>(R.layout.item_wardrobe_right) {

    private var onDeleteClick: ((position: Int, item: WardrobeBean) -> Unit)? = null

    init {
        addChildClickViewIds(R.id.iv_wardrobe_right_delete)
        // The item is read from data at tap time, so the callback gets the current bean at that
        // position. With no callback set, the tap is ignored.
        setOnItemChildClickListener { _, _, position -> onDeleteClick?.invoke(position, data[position]) }
    }

    fun setOnDeleteClick(listener: (position: Int, item: WardrobeBean) -> Unit) {
        onDeleteClick = listener
    }

    override fun convert(holder: BaseViewHolder, item: WardrobeBean) {
        // The same fallback image shows while loading and when the path cannot be loaded.
        Glide.with(context).load(item.subtitle).placeholder(R.mipmap.glide_error_img)
            .error(R.mipmap.glide_error_img).into(holder.getView<ImageView>(R.id.iv_wardrobe_right_picture))
    }
}
