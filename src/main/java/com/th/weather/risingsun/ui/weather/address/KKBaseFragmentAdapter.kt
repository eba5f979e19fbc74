/*
 * Feeds a ViewPager2 from a fixed list of fragments: the page count is the list size, and each
 * position returns the stored instance at that index.
 */
package com.th.weather.risingsun.ui.weather.address

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter

class KKBaseFragmentAdapter(ac: FragmentActivity,fm: FragmentManager,fragmentList: List<out Fragment> ): FragmentStateAdapter(ac) {

    var fragments: List<Fragment> = ArrayList()

    init{
        this.fragments = fragmentList
    }

    override fun createFragment(position: Int): Fragment {
        // A position outside 0 until size throws IndexOutOfBoundsException.
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}
