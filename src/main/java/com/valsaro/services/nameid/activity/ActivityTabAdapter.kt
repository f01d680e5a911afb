/*
 * Feeds ViewPager pages from a list of filter fragments, each added once, in order, together with
 * its tab title.
 */
package com.valsaro.services.nameid.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ActivityTabAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    /**
     * List order is the page index that getCount and getItem use.
     */
    private val tabInfos: ArrayList<ActivityTabInfo> = arrayListOf()

    data class ActivityTabInfo constructor(val fragment: ActivityFilterFragment, val position: Int, val title: String)

    fun addTab(activityTabInfo: ActivityTabInfo) {
        tabInfos.add(activityTabInfo)
        // Tells the pager the count changed, so a tab added after the pager is attached still
        // appears.
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return tabInfos.size
    }

    override fun getItem(position: Int): Fragment {
        return tabInfos[position].fragment
    }

    /**
     * Finds the title by the stored position field rather than the list index, and returns an
     * empty title when nothing matches.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        for (info in tabInfos) {
            if (info.position == position) {
                return info.title
            }
        }
        return ""
    }

}
