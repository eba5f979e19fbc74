/*
 * Holds the sub-category column with exactly one highlighted row. setList resets the highlight to
 * the first row, and setSelectedPosition moves it, redraws and passes the new row to the
 * registered listener.
 */
package com.th.weather.risingsun.ui.wardrobe

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.th.weather.risingsun.R

/** The sub-categories of the chosen wardrobe category; one entry is selected ("全部" first). */
class WardrobeLeftAdapter : BaseQuickAdapter<WardrobeBean, BaseViewHolder>(R.layout.item_wardrobe_left) {

    /**
     * The index in data of the highlighted row, starting at 0.
     */
    private var selectedPosition = 0
    private var onItemSelected: ((position: Int, item: WardrobeBean) -> Unit)? = null

    fun setOnItemSelected(listener: (position: Int, item: WardrobeBean) -> Unit) {
        onItemSelected = listener
    }

    /** A new category's list starts on "全部". */
    override fun setList(list: Collection<WardrobeBean>?) {
        selectedPosition = 0
        super.setList(list)
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
        // position must lie within data, or data[position] throws.
        onItemSelected?.invoke(position, data[position])
    }

    override fun convert(holder: BaseViewHolder, item: WardrobeBean) {
        holder.setText(R.id.tv_wardrobe_left_title, item.title)
        // The highlight is recomputed on every bind, which is why setSelectedPosition redraws the
        // whole list.
        holder.itemView.isSelected = getItemPosition(item) == selectedPosition
    }
}
