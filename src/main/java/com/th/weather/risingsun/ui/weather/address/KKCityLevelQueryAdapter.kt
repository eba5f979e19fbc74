package com.th.weather.risingsun.ui.weather.address

import android.text.TextUtils
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.ZNAdressBean
import com.th.weather.risingsun.util.AddressManager
import com.th.weather.risingsun.util.StringUtils

class KKCityLevelQueryAdapter(@LayoutRes i:Int):BaseQuickAdapter<ZNAdressBean,BaseViewHolder>(i) {
    override fun convert(helper: BaseViewHolder, item: ZNAdressBean) {
        // A non-empty nickname is shown unchanged instead of the name; otherwise name must be
        // non-null.
        if(StringUtils.isEmpty(item.nickname)){
            // Long names are shortened to the first three and the last character
            if(item.name!!.length>5){
                // A six-character name "abcdef" becomes "abc...f"; names of five or fewer
                // characters show in full.
                helper.setText(R.id.tvCity,item.name!!.substring(0,3)+"..."+item.name!!.substring(item.name!!.length-1,item.name!!.length))
            }else
                helper.setText(R.id.tvCity,item.name)
        }else
            helper.setText(R.id.tvCity,item.nickname)
        // Selected only when AddressManager.findCityByCode returns a non-empty string for this item's
        // code.
        helper.getView<TextView>(R.id.tvCity).isSelected = !TextUtils.isEmpty(AddressManager.findCityByCode(item.code))
    }
}
