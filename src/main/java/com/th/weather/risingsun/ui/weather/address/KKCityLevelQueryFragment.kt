/*
 * Lets the user pick a province, then a city, then a district from a grid, and saves the chosen
 * district as a new stored address before returning to the main screen. Two fields,
 * selectedProvince and selectedCity, hold the state: which of them is null decides whether a tap
 * means a province, a city or a district. Each level change loads new data from AddressManager
 * into the shared adapter and then calls updateAddressInfo to keep the header text and back arrow
 * in step. The back arrow goes up one level. After a successful save, MainActivity is started,
 * this activity finishes, and a city-select event is posted 100 ms later.
 */
package com.th.weather.risingsun.ui.weather.address

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.MessageEvent
import com.th.weather.risingsun.bean.ZNAdressBean
import com.th.weather.risingsun.bean.ZNAdressManagerBean
import com.th.weather.risingsun.ui.MainActivity
import com.th.weather.risingsun.ui.base.WGBaseFragment
import com.th.weather.risingsun.view.SpaceDecoration
import org.greenrobot.eventbus.EventBus
import com.th.weather.risingsun.util.AddressManager
import com.th.weather.risingsun.util.ClickUtils
import com.th.weather.risingsun.util.DensityUtils
import com.th.weather.risingsun.util.ToastUtils
import com.th.weather.risingsun.util.isNotNull
import com.th.weather.risingsun.util.isNull

class KKCityLevelQueryFragment: WGBaseFragment()   {

    /**
     * Created once on first use, so initView and every level change work on the same adapter
     * instance.
     */
    private val adapterLazy by lazy { KKCityLevelQueryAdapter(R.layout.kkweather_item_qucity) }

    /**
     * Null while the province list is showing. It is set when a province is tapped and cleared
     * when going back from the city level.
     */
    private var selectedProvince: ZNAdressBean? = null
    /**
     * Non-null only while a province is also selected, meaning the district list is showing.
     */
    private var selectedCity: ZNAdressBean? = null

    override fun getLayoutId(): Int {
        return R.layout.kk_weather_fragment_item_city
    }

    override fun initData() {
       
    }

    override fun initView() {
        // The header and back arrow start hidden because the first level shown is provinces. After
        // that, updateAddressInfo toggles them.
        requireView().findViewById<TextView>(R.id.tvAddressInfo).setVisibility(ImageView.GONE)
        requireView().findViewById<ImageView>(R.id.tvGoBackUpOneLevel).setVisibility(ImageView.GONE)

        // Three columns, with 6dp spacing converted to pixels.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(SpaceDecoration(DensityUtils.dp2px(6f)))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = getAdapter()

        // Province -> city -> district; picking a district saves the address
        getAdapter().setOnItemClickListener { adapter, view, position ->
            if (isClicking) {
                return@setOnItemClickListener
            }
            isClicking = true
            // Ignore taps within one second of the previous accepted tap
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                isClicking = false
                return@setOnItemClickListener
            }
            lastClickTime = System.currentTimeMillis()
            isClicking = false
            val resultBean = adapter.data[position] as ZNAdressBean
            // With no province, the tap picks a province. With a province but no city, it picks a
            // city. With both set, the tapped item is a district and falls through to the save
            // path below.
            if (selectedProvince.isNull()) {
                selectProvince(resultBean)
                return@setOnItemClickListener
            }
            if (selectedCity.isNull()) {
                selectCity(resultBean)
                return@setOnItemClickListener
            }
            // Saving is refused when the stored list already holds exactly 10 entries.
            val arrayList: List<ZNAdressManagerBean> = AddressManager.getCityList()
            if (arrayList.size == 10) {
                ToastUtils.show("最多只能添加10个城市")
                return@setOnItemClickListener
            }
            var isExist = false
            // Duplicates are detected by comparing the district's code with each saved code.
            // TextUtils.equals treats two nulls as equal.
            for (item in arrayList) {
                if (TextUtils.equals(resultBean.code, item.code)) {
                    isExist = true
                }
            }
            if (isExist) {
                ToastUtils.show("当前城市已存在")
                return@setOnItemClickListener
            }
            // The saved entry takes the city name and the district code, with the province and
            // district names attached. The !! operators require these names and codes to be
            // non-null.
            val zNAdressManagerBean = ZNAdressManagerBean(selectedCity!!.name!!, resultBean.code!!)
            zNAdressManagerBean.province = selectedProvince!!.name
            zNAdressManagerBean.district = resultBean.name!!
            val addAddress = AddressManager.addCity(zNAdressManagerBean)
            if (addAddress) {
                // The event is posted through a main-looper handler that is not tied to the view,
                // and nothing in this class removes the callback. It therefore still runs after
                // the activity finishes.
                mainHandler.postDelayed({ postCitySelectEvent(zNAdressManagerBean) }, 100)
                val intent = Intent(activity, MainActivity::class.java)
                // CLEAR_TOP brings an existing MainActivity in the task to the front and removes
                // the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                activity?.finish()
            } else {
                ToastUtils.show("最多只能添加10个城市")
            }
        }

        ClickUtils.setOnClick(requireView().findViewById<ImageView>(R.id.tvGoBackUpOneLevel), object : ClickUtils.OnClickListener {
            override fun onClick() {
                goBackOneLevel()
            }
        }, 1L)
        loadProvinces()
    }

    /**
     * isClicking is set and cleared within the same listener call.
     */
    private var isClicking = false
    private var lastClickTime: Long = 0L
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun postCitySelectEvent(adressManagerBean: ZNAdressManagerBean) {
        // The payload carries only the cityId, tagged "city_select" for subscribers.
        EventBus.getDefault().post(MessageEvent(adressManagerBean.cityId, "city_select"))
    }

    private fun getAdapter(): KKCityLevelQueryAdapter {
        return adapterLazy
    }

    private fun loadProvinces() {
        val provinces = AddressManager.getProvinces()
        getAdapter().setNewData(provinces)
        updateAddressInfo()
    }

    private fun selectProvince(province: ZNAdressBean) {
        // goBackOneLevel reuses this method to show the same province's cities again after leaving
        // the district level.
        val cities = AddressManager.getCities(province.code!!)
        selectedProvince = province
        getAdapter().setNewData(cities)
        updateAddressInfo()
    }

    private fun goBackOneLevel() {
        Log.i("LocationUtils", selectedProvince!!.name ?: "")
        if (selectedProvince.isNull()) {
            return
        }
        // From the district level this goes back to the city list of the same province. From the
        // city level it goes back to the province list.
        if (selectedCity.isNotNull()) {
            selectedCity = null
            selectProvince(selectedProvince!!)
        } else if (selectedProvince.isNotNull()) {
            selectedProvince = null
            loadProvinces()
        }
    }

    private fun selectCity(city: ZNAdressBean) {
        val districts = AddressManager.getDistricts(city.code!!)
        selectedCity = city
        getAdapter().setNewData(districts)
        updateAddressInfo()
    }


    private fun updateAddressInfo() {
        if (selectedProvince.isNull()) {
            requireView().findViewById<TextView>(R.id.tvAddressInfo).setVisibility(ImageView.GONE)
            requireView().findViewById<ImageView>(R.id.tvGoBackUpOneLevel).setVisibility(ImageView.GONE)
        } else {
            requireView().findViewById<TextView>(R.id.tvAddressInfo).setVisibility(ImageView.VISIBLE)
            requireView().findViewById<ImageView>(R.id.tvGoBackUpOneLevel).setVisibility(ImageView.VISIBLE)
            // Example: province A with no city gives "A、", and adding city B gives "A、B". No
            // district is ever shown here, because picking one leaves this screen.
            val stringBuilder: StringBuilder = StringBuilder()
            stringBuilder.append(selectedProvince?.name ?: "")
            stringBuilder.append("、")
            stringBuilder.append(selectedCity?.name ?: "")
            requireView().findViewById<TextView>(R.id.tvAddressInfo).setText(stringBuilder.toString())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
