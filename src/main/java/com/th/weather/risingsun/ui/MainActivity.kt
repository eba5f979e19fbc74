/*
 * Hosts four bottom tabs, and each tab shows one fragment inside main_content. initView takes over
 * any fragments the fragment manager restored and makes sure a weather fragment exists;
 * showDefaultTab then displays it. A tap on a tab runs one transaction that hides every known
 * fragment and resets all four tab styles. It then adds that tab's fragment on the first visit, or
 * shows it again, highlights the tab and commits. Each container's isSelected flag marks the
 * current tab and lets repeated taps return early. The back key must be pressed twice within 2000
 * ms to finish.
 */
package com.th.weather.risingsun.ui

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentTransaction

import com.gyf.immersionbar.ImmersionBar
import com.th.weather.risingsun.R
import com.th.weather.risingsun.ui.base.WGBaseActivity
import com.th.weather.risingsun.ui.cloud.CloudFragment
import com.th.weather.risingsun.ui.mine.MineFragment
import com.th.weather.risingsun.ui.wardrobe.WardrobeFragment
import com.th.weather.risingsun.ui.weather.KKWeatherFragment

import com.th.weather.risingsun.util.ToastUtils

class MainActivity : WGBaseActivity() {

    /**
     * Each tab's fragment is created lazily on its tab's first visit.
     */
    private var wardrobeFragment:WardrobeFragment?=null
    private var mineFragment:MineFragment?=null
    private var weatherFragment: KKWeatherFragment?=null
    private var cloudFragment:CloudFragment?=null

    /**
     * Zero makes the first press always show the toast, because the current time minus zero is far
     * above 2000.
     */
    private var lastBackPressTime: Long = 0L

    /**
     * Handler() binds to the looper of the thread that constructs the activity; onDestroy clears
     * everything queued on it.
     */
    private val mainHandler = Handler()
    /**
     * Keyed by view resource id. Entries are added on the first successful lookup and are never
     * removed while the activity lives.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Example: a press at 10000 with the last press at 0 shows the toast and stores 10000. A press
     * at 11500 is 1500 apart, so it finishes. A press at 13000 would be 3000 apart, so it shows
     * the toast again and stores 13000. A gap of exactly 2000 also finishes.
     */
    override fun onBackPressed() {
        val current = System.currentTimeMillis()
        if (current - lastBackPressTime > 2000) {
            ToastUtils.show("再按一次退出程序")
            lastBackPressTime = current
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    /**
     * This layout must contain main_content, ll_one to ll_four, and the tv_ and iv_ views the tab
     * methods cast to.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        // After a recreation the fragment manager has restored the tabs' fragments: take them over.
        supportFragmentManager.fragments.forEach {
            // Fragments of other types are ignored. If two restored fragments share a type, the
            // later one in the list is kept.
            when (it) {
                is KKWeatherFragment -> weatherFragment = it
                is WardrobeFragment -> wardrobeFragment = it
                is CloudFragment -> cloudFragment = it
                is MineFragment -> mineFragment = it
            }
        }
        // Must run before showDefaultTab, which dereferences weatherFragment with !!.
        if(null==weatherFragment){
            // On a fresh start nothing was restored, so this new instance is the one
            // showDefaultTab adds.
            weatherFragment = KKWeatherFragment()
        }
        // The tab styling must happen before the listeners exist, so ll_one is already selected
        // when the first tap can arrive.
        showDefaultTab()

        (findCachedViewById(R.id.ll_one) as LinearLayout).setOnClickListener { v ->
            onWeatherTabClick(v)
        }
        (findCachedViewById(R.id.ll_two) as LinearLayout).setOnClickListener { v ->
            onWardrobeTabClick(v)
        }
        (findCachedViewById(R.id.ll_three) as LinearLayout).setOnClickListener { v ->
            onCloudTabClick(v)
        }
        (findCachedViewById(R.id.ll_four) as LinearLayout).setOnClickListener { v ->
            onMineTabClick(v)
        }

    }

    override fun initData() {

    }

    /**
     * 缓存式 findViewById 辅助方法
     */
    fun findCachedViewById(resId: Int): View? {
        // Hits are returned without calling findViewById again.
        val cached = viewCache[resId]
        if (cached != null) return cached
        // A miss returns null and is not cached, so a later call searches again.
        val view = findViewById<View>(resId) ?: return null
        viewCache[resId] = view
        return view
    }

    /**
     * Runs once at startup. It adds the weather fragment, or after a recreation shows the restored
     * one and hides the other restored tabs. It marks tab one selected so a tap on ll_one is ignored.
     */
    private fun showDefaultTab() {
        //改变顶bar状态栏颜色
        ImmersionBar.with(this).
                statusBarDarkFont(true)
                .init()


        val ft = supportFragmentManager.beginTransaction()
        // After a recreation the restored fragment is already added, and adding it again would
        // attach it twice. Every restored tab is hidden, and the weather one is shown again in the
        // same transaction.
        if (weatherFragment!!.isAdded) {
            hideAllFragments(ft)
            ft.show(weatherFragment!!)
        } else {
            ft.add(R.id.main_content, weatherFragment!!)
        }
        ft.commit()
        // resetTabs is not called here, so the other three tabs keep whatever styling the layout
        // gives them.
        val tvOne = findCachedViewById(R.id.tv_one) as TextView
        tvOne.setTextColor(resources.getColor(R.color.tab_text_selected))
        val ivOne = findCachedViewById(R.id.iv_one) as ImageView
        ivOne.setImageResource(R.mipmap.tab_weather_selected)
        val llOne = findCachedViewById(R.id.ll_one) as LinearLayout
        llOne.isSelected = true
    }

    private fun onWeatherTabClick(v: View) {
        // An early return for the current tab avoids an empty transaction and restyling the same
        // tab.
        if ((findCachedViewById(R.id.ll_one) as LinearLayout).isSelected)
            return
        val ft = supportFragmentManager.beginTransaction()
        // Hiding all fragments first leaves the chosen fragment as the only visible one in
        // main_content once the transaction commits.
        hideAllFragments(ft)
        // This clears isSelected on all four containers, so only the container set below counts as
        // current.
        resetTabs()

        //改变顶bar状态栏颜色
        ImmersionBar.with(this).
                statusBarDarkFont(true)
                .init()

        // Usually false, because initView always creates the weather fragment. The add branch
        // covers a null reference.
        if (weatherFragment == null) {
            weatherFragment = KKWeatherFragment()
            ft.add(R.id.main_content, weatherFragment!!)
        } else {
            ft.show(weatherFragment!!)
        }
        val tvOne = findCachedViewById(R.id.tv_one) as TextView
        tvOne.setTextColor(resources.getColor(R.color.tab_text_selected))
        val ivOne = findCachedViewById(R.id.iv_one) as ImageView
        ivOne.setImageResource(R.mipmap.tab_weather_selected)
        val llOne = findCachedViewById(R.id.ll_one) as LinearLayout
        llOne.isSelected = true

        // The commit comes after the styling, but the fragment change itself is applied
        // asynchronously by the fragment manager.
        ft.commit()
    }

    private fun onWardrobeTabClick(v: View) {
        if ((findCachedViewById(R.id.ll_two) as LinearLayout).isSelected)
            return
        val ft = supportFragmentManager.beginTransaction()
        hideAllFragments(ft)
        resetTabs()

        //改变顶bar状态栏颜色
        ImmersionBar.with(this).
                statusBarDarkFont(true)
                .init()

        // Once added, the wardrobe fragment stays attached and is only hidden or shown, so its
        // state survives tab switches.
        if (wardrobeFragment == null) {
            wardrobeFragment = WardrobeFragment()
            ft.add(R.id.main_content, wardrobeFragment!!)
        } else {
            ft.show(wardrobeFragment!!)
        }

        // Tab two is highlighted only after resetTabs has returned every tab to its normal look.
        val tvTwo = findCachedViewById(R.id.tv_two) as TextView
        tvTwo.setTextColor(resources.getColor(R.color.tab_text_selected))
        val ivTwo = findCachedViewById(R.id.iv_two) as ImageView
        ivTwo.setImageResource(R.mipmap.tab_wardrobe_selected)
        val llTwo = findCachedViewById(R.id.ll_two) as LinearLayout
        llTwo.isSelected = true

        ft.commit()
    }

    private fun onCloudTabClick(v: View) {
        // Taps on the cloud tab are ignored while ll_three is still marked selected.
        if ((findCachedViewById(R.id.ll_three) as LinearLayout).isSelected)
            return
        val ft = supportFragmentManager.beginTransaction()
        hideAllFragments(ft)
        resetTabs()

        //改变顶bar状态栏颜色
        ImmersionBar.with(this).
                statusBarDarkFont(true)
                .init()

        // The cloud fragment is created and added on the first visit only; later visits show the
        // same instance.
        if (cloudFragment == null) {
            cloudFragment = CloudFragment()
            ft.add(R.id.main_content, cloudFragment!!)
        } else {
            ft.show(cloudFragment!!)
        }

        val tvThree = findCachedViewById(R.id.tv_three) as TextView
        tvThree.setTextColor(resources.getColor(R.color.tab_text_selected))
        val ivThree = findCachedViewById(R.id.iv_three) as ImageView
        ivThree.setImageResource(R.mipmap.tab_cloud_selected)
        val llThree = findCachedViewById(R.id.ll_three) as LinearLayout
        llThree.isSelected = true

        ft.commit()
    }

    private fun onMineTabClick(v: View) {
        // Taps on the mine tab are ignored while ll_four is still marked selected.
        if ((findCachedViewById(R.id.ll_four) as LinearLayout).isSelected)
            return
        val ft = supportFragmentManager.beginTransaction()
        hideAllFragments(ft)
        resetTabs()

        //改变顶bar状态栏颜色
        ImmersionBar.with(this).
                statusBarDarkFont(true)
                .init()

        // The mine fragment is created and added on the first visit only; later visits show the
        // same instance.
        if (mineFragment == null) {
            mineFragment = MineFragment()
            ft.add(R.id.main_content, mineFragment!!)
        } else {
            ft.show(mineFragment!!)
        }

        val tvFour = findCachedViewById(R.id.tv_four) as TextView
        tvFour.setTextColor(resources.getColor(R.color.tab_text_selected))
        val ivFour = findCachedViewById(R.id.iv_four) as ImageView
        ivFour.setImageResource(R.mipmap.tab_mine_selected)
        val llFour = findCachedViewById(R.id.ll_four) as LinearLayout
        llFour.isSelected = true

        // This single commit applies the hides, the add or show, and the new current tab together.
        ft.commit()
    }

    /**
     * Tabs that were never visited have null fragments and are skipped, so only fragments that
     * exist are hidden.
     */
    private fun hideAllFragments(ft: FragmentTransaction) {
        weatherFragment?.let { ft.hide(it) }
        wardrobeFragment?.let { ft.hide(it) }
        cloudFragment?.let { ft.hide(it) }
        mineFragment?.let { ft.hide(it) }
    }

    /**
     * Restores normal colours and icons on all four tabs and clears their isSelected flags. The
     * next tap on any tab other than the chosen one then passes its early-return check.
     */
    private fun resetTabs() {
        (findCachedViewById(R.id.ll_one) as LinearLayout).isSelected = false
        (findCachedViewById(R.id.ll_two) as LinearLayout).isSelected = false
        (findCachedViewById(R.id.ll_three) as LinearLayout).isSelected = false
        (findCachedViewById(R.id.ll_four) as LinearLayout).isSelected = false

        (findCachedViewById(R.id.tv_one) as TextView).setTextColor(resources.getColor(R.color.tab_text_normal))
        (findCachedViewById(R.id.tv_two) as TextView).setTextColor(resources.getColor(R.color.tab_text_normal))
        (findCachedViewById(R.id.tv_three) as TextView).setTextColor(resources.getColor(R.color.tab_text_normal))
        (findCachedViewById(R.id.tv_four) as TextView).setTextColor(resources.getColor(R.color.tab_text_normal))

        (findCachedViewById(R.id.iv_one) as ImageView).setImageResource(R.mipmap.tab_weather_normal)
        (findCachedViewById(R.id.iv_two) as ImageView).setImageResource(R.mipmap.tab_wardrobe_normal)
        (findCachedViewById(R.id.iv_three) as ImageView).setImageResource(R.mipmap.tab_cloud_normal)
        (findCachedViewById(R.id.iv_four) as ImageView).setImageResource(R.mipmap.tab_mine_normal)
    }

    /**
     * A null token matches every pending callback and message on mainHandler, whatever token was
     * used to post them.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 自动清理所有延迟任务
        mainHandler.removeCallbacksAndMessages(null)
    }

}
