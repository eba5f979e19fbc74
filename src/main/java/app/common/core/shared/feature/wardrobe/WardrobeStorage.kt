package app.common.core.shared.feature.wardrobe

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.th.weather.risingsun.ui.wardrobe.WardrobeBean
import com.th.weather.risingsun.util.CacheUtils

/**
 * The saved wardrobe: one WardrobeBean group per category (status) and sub-category (code), its
 * clothes in `items`, kept in CacheUtils as JSON.
 */
object WardrobeStorage {

    private const val KEY = "wardrobe_list"

    @JvmStatic
    fun getWardrobeList(): ArrayList<WardrobeBean> {
        val json = CacheUtils.getString(KEY)
        if (json.isEmpty()) return arrayListOf()
        return Gson().fromJson(json, object : TypeToken<ArrayList<WardrobeBean>>() {}.type)
    }

    /** Replaces the stored group of the same status and code, or adds it. */
    @JvmStatic
    fun save(bean: WardrobeBean) {
        val list = getWardrobeList()
        val index = list.indexOfFirst { it.status == bean.status && it.code == bean.code }
        if (index >= 0) list[index] = bean else list.add(bean)
        CacheUtils.put(KEY, Gson().toJson(list))
    }
}
