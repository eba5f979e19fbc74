package com.th.weather.risingsun.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.th.weather.risingsun.app.ZNApplication
import com.th.weather.risingsun.bean.ZNAdressBean
import com.th.weather.risingsun.bean.ZNAdressManagerBean
import com.th.weather.risingsun.bean.ZNCityBean

/**
 * The saved cities (a JSON list under the cache key "city_manager", in the order shown; at most 10)
 * and the bundled city data (assets/city_data.csv: code,name,pinyin,cityId,hot; a code ending in
 * 0000 is a province, one ending in 00 a city of the province with its first two digits, any
 * other a district of the city with its first four digits).
 */
object AddressManager {

    private const val KEY = "city_manager"
    private const val MAX_CITIES = 10

    private class Place(val code: String, val name: String, val pinyin: String, val cityId: Int, val hot: Boolean) {
        val level = if (code.endsWith("0000")) 0 else if (code.endsWith("00")) 1 else 2
        fun parentCode(level: Int) = if (level == 0) code.substring(0, 2) + "0000" else code.substring(0, 4) + "00"
    }

    private val places: List<Place> by lazy {
        ZNApplication.getContext().assets.open("city_data.csv").bufferedReader(Charsets.UTF_8).readLines()
            .drop(1).filter { it.isNotBlank() }.map {
                val f = it.split(",")
                Place(f[0], f[1], f[2], f[3].toInt(), f[4] == "1")
            }
    }

    private fun place(code: String?) = places.firstOrNull { it.code == code }

    private fun toAddressBean(p: Place) = ZNAdressBean(p.name, p.code)

    /** A place of the city data as the lists show it and the saved list keeps it. */
    private fun toManagerBean(p: Place): ZNAdressManagerBean {
        val province = place(p.parentCode(0))
        val city = if (p.level == 2) place(p.parentCode(1)) else p
        val bean = ZNAdressManagerBean(if (p.level == 0) null else city?.name, p.code)
        bean.province = province?.name
        bean.district = if (p.level == 2) p.name else ""
        bean.cityId = p.cityId
        bean.pinyin = p.pinyin
        return bean
    }

    // Saved cities

    fun getCityList(): MutableList<ZNAdressManagerBean> {
        val json = CacheUtils.getString(KEY)
        if (json.isEmpty()) return ArrayList()
        return Gson().fromJson(json, object : TypeToken<MutableList<ZNAdressManagerBean>>() {}.type)
    }

    fun saveCityList(list: List<ZNAdressManagerBean>) {
        CacheUtils.put(KEY, Gson().toJson(list))
    }

    /** Appends a city; refused (false) when 10 are saved. A city without its weather id takes it from the city data. */
    fun addCity(bean: ZNAdressManagerBean): Boolean {
        val list = getCityList()
        if (list.size >= MAX_CITIES) return false
        if (bean.cityId == 0) place(bean.code)?.let { bean.cityId = it.cityId }
        list.add(bean)
        saveCityList(list)
        return true
    }

    fun deleteCity(bean: ZNAdressManagerBean): Boolean {
        val list = getCityList()
        val removed = list.removeAll { it.code == bean.code }
        if (removed) saveCityList(list)
        return removed
    }

    /** Marks the city shown (only one at a time) or unmarks it. */
    fun setSelected(bean: ZNAdressManagerBean, selected: Boolean): Boolean {
        val list = getCityList()
        if (list.none { it.code == bean.code }) return false
        for (item in list) {
            if (item.code == bean.code) item.isCurrentShow = selected
            else if (selected) item.isCurrentShow = false
        }
        saveCityList(list)
        return true
    }

    fun setDefaultCity(bean: ZNAdressManagerBean): Boolean {
        val list = getCityList()
        if (list.none { it.code == bean.code }) return false
        for (item in list) item.isDefault = item.code == bean.code
        saveCityList(list)
        return true
    }

    /** Keeps a saved city's latest weather for its city manager row: icon set (1 condition codes, 2 hf codes), icon, range. */
    fun saveWeather(bean: ZNAdressManagerBean, type: Int, iconId: Int, weatherRange: String) {
        val list = getCityList()
        val item = list.firstOrNull { it.code == bean.code } ?: return
        item.type = type
        item.iconId = iconId
        item.weatherRange = weatherRange
        saveCityList(list)
    }

    fun getLocatedAddress(): ZNAdressManagerBean? = getCityList().firstOrNull { it.isLocation }

    /** The name of the saved city with this code, or null when none is saved. */
    fun findCityByCode(code: String?): String? =
        getCityList().firstOrNull { it.code == code }?.let { if (it.district.isEmpty()) it.city ?: it.province else it.district }

    /**
     * Saves a location fix (by its area code) as the located city, first in the list: 0 when the
     * place is not in the city data, 1 when the located city was saved or changed, 2 when it was already saved as it is.
     */
    fun checkState(fix: ZNCityBean): Int {
        // A district that the data lacks is located as its city.
        val p = place(fix.code) ?: place(fix.code?.takeIf { it.length == 6 }?.let { it.substring(0, 4) + "00" }) ?: return 0
        val list = getCityList()
        val located = list.firstOrNull { it.isLocation }
        if (located != null && located.code == p.code) return 2
        val bean = toManagerBean(p)
        bean.isLocation = true
        val old = list.firstOrNull { it.code == p.code }
        if (old != null) {
            bean.isDefault = old.isDefault
            bean.isCurrentShow = old.isCurrentShow
        }
        list.removeAll { it.isLocation || it.code == p.code }
        list.add(0, bean)
        saveCityList(list)
        return 1
    }

    // Bundled city data

    /** Cities, districts and provinces whose name holds the text. */
    fun searchCities(text: String): MutableList<ZNAdressManagerBean> =
        places.filter { it.name.contains(text) }.map { toManagerBean(it) }.toMutableList()

    fun getHotCities(): MutableList<ZNAdressManagerBean> = places.filter { it.hot }.map { toManagerBean(it) }.toMutableList()

    /** Every city, ordered by its pinyin initial. */
    fun getAllCities(): MutableList<ZNAdressManagerBean> =
        places.filter { it.level == 1 }.sortedBy { it.pinyin }.map { toManagerBean(it) }.toMutableList()

    fun getProvinces(): MutableList<ZNAdressBean> = places.filter { it.level == 0 }.map { toAddressBean(it) }.toMutableList()

    fun getCities(provinceCode: String): MutableList<ZNAdressBean> =
        places.filter { it.level == 1 && it.parentCode(0) == provinceCode }.map { toAddressBean(it) }.toMutableList()

    fun getDistricts(cityCode: String): MutableList<ZNAdressBean> =
        places.filter { it.level == 2 && it.parentCode(1) == cityCode }.map { toAddressBean(it) }.toMutableList()
}
