package AppHolder.core.common.Scope.utils

import com.th.weather.risingsun.util.AddressManager

object ZNApplicationUtil {

    /** The name of the city with this weather city id in the bundled city data. */
    fun getIpCity(cid: Int): String? = AddressManager.getAllCities().firstOrNull { it.cityId == cid }?.city
}
