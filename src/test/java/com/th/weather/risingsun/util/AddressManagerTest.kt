/*
 * Exercises AddressManager's saved city list and its bundled place data. The tests cover the
 * ten-city cap, ordering and deletion, weather ids for level-list picks, location fixes through
 * checkState, the single default and shown city, and searching or browsing by province, city and
 * district. Several checks assert exact list contents, such as single() on the saved list, so each
 * test needs to start with nothing saved.
 */
package com.th.weather.risingsun.util

import com.th.weather.risingsun.bean.ZNAdressManagerBean
import com.th.weather.risingsun.bean.ZNCityBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddressManagerTest {

    /**
     * Builds a location result with state 1 and the given code, which is how a successful fix
     * looks to checkState.
     */
    private fun fix(code: String) = ZNCityBean().apply { state = 1; this.code = code }

    @Test
    fun savedCitiesKeepTenAtMostTheirOrderAndDeletions() {
        // Eleven cities from the data: the first ten fill the list, and the eleventh tests the
        // cap.
        val cities = AddressManager.getAllCities().take(11)
        cities.take(10).forEach { assertTrue(AddressManager.addCity(it)) }
        assertFalse(AddressManager.addCity(cities[10]))
        assertEquals(cities.take(10).map { it.code }, AddressManager.getCityList().map { it.code })

        // saveCityList stores whatever order it is given, here the reverse of the added order.
        val reordered = AddressManager.getCityList().reversed()
        AddressManager.saveCityList(reordered)
        assertEquals(reordered.map { it.code }, AddressManager.getCityList().map { it.code })

        // Deleting one of the ten leaves nine entries, which frees a slot for the city that was
        // refused earlier.
        assertTrue(AddressManager.deleteCity(cities[3]))
        assertNull(AddressManager.findCityByCode(cities[3].code))
        assertEquals(9, AddressManager.getCityList().size)
        assertTrue(AddressManager.addCity(cities[10]))
    }

    @Test
    fun aCityFromTheLevelListTakesItsWeatherIdFromTheData() {
        // The bean has only names and an area code. The saved entry's cityId must be filled from
        // the data row whose code is 330106.
        val bean = ZNAdressManagerBean("杭州市", "330106").apply { province = "浙江省"; district = "西湖区" }
        assertTrue(AddressManager.addCity(bean))
        val saved = AddressManager.getCityList().single()
        assertEquals(AddressManager.searchCities("西湖区").first { it.code == "330106" }.cityId, saved.cityId)
        assertTrue(saved.cityId != 0)
    }

    @Test
    fun locationFixIsSavedFirstOnceAndReplacedWhenTheCityChanges() {
        AddressManager.addCity(AddressManager.searchCities("上海").first { it.code == "310100" })
        // checkState returns 0 for a code absent from the data, 1 when a new located city is
        // saved, and 2 when the same code arrives again.
        assertEquals(0, AddressManager.checkState(fix("999999")))
        assertEquals(1, AddressManager.checkState(fix("440106")))
        assertEquals(2, AddressManager.checkState(fix("440106")))

        var list = AddressManager.getCityList()
        // The located entry is placed ahead of the searched 310100 entry, and its province, city
        // and district are filled in from the code.
        assertEquals(listOf("440106", "310100"), list.map { it.code })
        assertTrue(list[0].isLocation)
        assertEquals(listOf("广东省", "广州市", "天河区"), listOf(list[0].province, list[0].city, list[0].district))

        // A district that the data lacks is located as its city; the old located city goes.
        assertEquals(1, AddressManager.checkState(fix("330110")))
        list = AddressManager.getCityList()
        assertEquals(listOf("330100", "310100"), list.map { it.code })
        // getLocatedAddress follows the replacement and now returns the 330100 entry.
        assertEquals("330100", AddressManager.getLocatedAddress()?.code)
    }

    @Test
    fun defaultAndShownCityAreEachOne() {
        AddressManager.getHotCities().take(3).forEach { AddressManager.addCity(it) }
        val list = AddressManager.getCityList()
        // Marking list[1] as default and then showing list[2] and list[0] leaves exactly one flag
        // of each kind. The later setSelected moves the shown flag off list[2] without touching
        // the default.
        assertTrue(AddressManager.setDefaultCity(list[1]))
        assertTrue(AddressManager.setSelected(list[2], true))
        assertTrue(AddressManager.setSelected(list[0], true))
        val saved = AddressManager.getCityList()
        assertEquals(listOf(false, true, false), saved.map { it.isDefault })
        assertEquals(listOf(true, false, false), saved.map { it.isCurrentShow })
    }

    @Test
    fun cityDataIsSearchedByPartOfANameAndBrowsedByLevel() {
        val found = AddressManager.searchCities("西湖")
        // The partial name 西湖 matches districts under two different codes.
        assertEquals(setOf("330106", "360103"), found.map { it.code }.toSet())
        assertEquals("杭州市", found.first { it.code == "330106" }.city)

        val guangdong = AddressManager.getProvinces().single { it.name == "广东省" }
        // A province's code feeds getCities, and a city's code feeds getDistricts.
        val guangzhou = AddressManager.getCities(guangdong.code!!).single { it.name == "广州市" }
        assertTrue(AddressManager.getDistricts(guangzhou.code!!).any { it.name == "天河区" })
        // Province code 110000 has exactly one city-level entry, and that entry's districts
        // include 东城区.
        val beijing = AddressManager.getCities("110000").single()
        assertTrue(AddressManager.getDistricts(beijing.code!!).any { it.name == "东城区" })

        // !! needs every city to have a pinyin value, and the list must already be in pinyin
        // order.
        val letters = AddressManager.getAllCities().map { it.pinyin!! }
        assertEquals(letters.sorted(), letters)
        assertTrue(AddressManager.getHotCities().any { it.city == "北京市" })
    }
}
