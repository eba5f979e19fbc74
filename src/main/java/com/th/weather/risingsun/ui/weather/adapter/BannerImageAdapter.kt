/*
 * Shows banner pages that each display one drawable resource id. onCreateHolder inflates
 * item_banner_image, and BannerViewHolder caches its iv_banner ImageView once. onBindView then
 * unwraps the Int item and passes it to bindImage, which sets that resource on the cached view.
 * The superclass receives a null data list when it is constructed.
 */
package com.th.weather.risingsun.ui.weather.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.th.weather.risingsun.R
import com.youth.banner.adapter.BannerAdapter

class BannerImageAdapter protected constructor() :
    BannerAdapter<Int?, BannerImageAdapter.BannerViewHolder>(null as MutableList<Int?>?) {
    override fun onBindView(holder: BannerViewHolder, data: Int?, position: Int, size: Int) {
        // A null item throws NullPointerException here.
        bindImage(holder, data!!, position, size)
    }

    fun bindImage(holder: BannerViewHolder, res: Int, position: Int, size: Int) {
        holder.iv_banner.setImageResource(res)
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        // Banner item layout
        val view: View = LayoutInflater.from(parent?.context)
            .inflate(R.layout.item_banner_image, parent, false)
        return BannerViewHolder(view)
    }

    class BannerViewHolder

        (view: View
    ) : RecyclerView.ViewHolder(view) {
        var iv_banner: ImageView = view.findViewById(R.id.iv_banner)
    }
}
