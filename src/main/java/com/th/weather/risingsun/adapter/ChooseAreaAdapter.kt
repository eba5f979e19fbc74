package com.th.weather.risingsun.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.ZNAdressManagerBean

/**
 * All cities grouped by pinyin initial (the list is ordered by it); the first city of each
 * letter shows the letter above it. initSections() indexes the letters after the data is set.
 */
class ChooseAreaAdapter(data: MutableList<ZNAdressManagerBean>) :
    BaseQuickAdapter<ZNAdressManagerBean, BaseViewHolder>(R.layout.item_city_you, data) {

    private val sections = HashMap<String, Int>()

    fun initSections() {
        sections.clear()
        data.forEachIndexed { index, item -> sections.getOrPut(letterOf(item)) { index } }
    }

    /** The data position of the first city with this letter, or -1. */
    fun getPositionForSection(letter: String?): Int = sections[letter] ?: -1

    private fun letterOf(item: ZNAdressManagerBean) = item.pinyin?.take(1)?.uppercase() ?: "#"

    override fun convert(holder: BaseViewHolder, item: ZNAdressManagerBean) {
        val letter = letterOf(item)
        val first = sections[letter] == holder.bindingAdapterPosition - headerLayoutCount
        holder.setText(R.id.tvLetter, letter)
        holder.getView<View>(R.id.tvLetter).visibility = if (first) View.VISIBLE else View.GONE
        holder.setText(R.id.tvCity, item.city)
    }
}
