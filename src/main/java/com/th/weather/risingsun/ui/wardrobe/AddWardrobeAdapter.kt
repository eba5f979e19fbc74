/*
 * Lists wardrobe categories in a grid for choosing where to save a garment. Items with status -1
 * get a separate view type and layout and span a full row as headers; all others are single cells.
 * One click listener keeps a single selected position, redraws the grid and reports the choice
 * through the callback given to setOnSelectListener.
 */
package com.th.weather.risingsun.ui.wardrobe

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.th.weather.risingsun.R

/**
 * The categories to save into, under their group headers (status -1). Tapping a category selects
 * it, tapping it again clears the choice; headers are not selectable.
 */
class AddWardrobeAdapter(list: List<WardrobeBean>) :
    BaseQuickAdapter<WardrobeBean, BaseViewHolder>(R.layout.item_add_wardrobe, list.toMutableList()) {

    /**
     * -1 means nothing is chosen; otherwise this is the index in data of the chosen category.
     */
    private var selectedPosition = -1
    private var onSelect: ((position: Int, wardrobe: WardrobeBean, isEnabled: Boolean) -> Unit)? = null

    init {
        // Headers take every span of a row. With 3 columns, a header uses 3 spans and each
        // category uses 1.
        setGridSpanSizeLookup { gridLayoutManager, viewType, _ ->
            if (viewType == HEADER) gridLayoutManager.spanCount else 1
        }
        setOnItemClickListener { _, _, position ->
            if (data[position].status == -1) return@setOnItemClickListener
            // Tapping the chosen cell again clears it: with 4 selected, tapping 4 gives -1, while
            // tapping 5 gives 5.
            selectedPosition = if (selectedPosition == position) -1 else position
            notifyDataSetChanged()
            // After a deselect, isEnabled is false, but the bean passed is still the one tapped.
            onSelect?.invoke(position, data[position], selectedPosition != -1)
        }
    }

    fun setOnSelectListener(listener: (position: Int, wardrobe: WardrobeBean, isEnabled: Boolean) -> Unit) {
        onSelect = listener
    }

    override fun getDefItemViewType(position: Int) = if (data[position].status == -1) HEADER else 0

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        if (viewType == HEADER) createBaseViewHolder(parent, R.layout.item_add_wardrobe_header)
        else super.onCreateDefViewHolder(parent, viewType)

    override fun convert(holder: BaseViewHolder, item: WardrobeBean) {
        holder.setText(R.id.tv_add_wardrobe_title, item.title)
        // The highlight is recomputed on every bind, so notifyDataSetChanged in the click handler
        // is what moves it.
        holder.itemView.isSelected = getItemPosition(item) == selectedPosition
    }

    companion object {
        private const val HEADER = 1
    }
}
