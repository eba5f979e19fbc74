/*
 * Shows the chosen image paths in a row. A tap on an item's delete icon is passed as that item's
 * adapter position to the OnDeleteListener.
 */
package com.th.weather.risingsun.ui.wardrobe

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.th.weather.risingsun.R

/** The strip of chosen pictures; each has a button that takes it out of the choice. */
class QTCheckedPicAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_checked_picture) {

    interface OnDeleteListener {
        fun delete(position: Int)
    }

    private var listener: OnDeleteListener? = null

    init {
        // The delete icon must be registered as a child click view, or the child click listener
        // below never fires.
        addChildClickViewIds(R.id.iv_checked_delete)
        // With no listener set, the tap is ignored.
        setOnItemChildClickListener { _, _, position -> listener?.delete(position) }
    }

    fun setOnDeleteListener(listener: OnDeleteListener) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        // Each string is a path that Glide loads, with the placeholder shown until the load
        // completes.
        Glide.with(context).load(item).placeholder(R.mipmap.glide_error_img)
            .into(holder.getView<ImageView>(R.id.iv_checked_picture))
    }
}
