/*
 * Holds page fragments keyed by tab index and hands them to ViewPager2 in ascending key order.
 */
package com.torbedor.eva.main.impl.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The main page's pages, by tab index. */
class MainPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    private val fragments = sortedMapOf<Int, Fragment>()

    fun addFragment(index: Int, fragment: Fragment) {
        fragments[index] = fragment
    }

    override fun getItemCount(): Int = fragments.size

    /**
     * The position is a rank among the keys, not a key: with keys 0 and 2, position 1 returns the
     * fragment stored at key 2.
     */
    override fun createFragment(position: Int): Fragment = fragments.values.elementAt(position)
}
