/*
 * Keeps the manage-screen tabs in the order they were added and serves them to a view pager;
 * fragments are picked by list index, titles by each tab's stored position.
 */
package com.valsaro.services.nameid.manage

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.valsaro.services.nameid.manage.tabs.ManageTabFragment

class ManageTabAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    private val tabInfos: ArrayList<ManageTabInfo> = ArrayList()

    fun addTab(info: ManageTabInfo) {
        tabInfos.add(info)
        // Makes the pager re-read the count so the new tab shows up.
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return tabInfos.size
    }

    override fun getItem(position: Int): Fragment {
        return tabInfos[position].fragment
    }


    override fun getPageTitle(position: Int): CharSequence? {
        for (tabInfo in tabInfos) {
            if (tabInfo.position == position) {
                return tabInfo.title
            }
        }
        // A blank title when no tab declares this position.
        return ""
    }

    data class ManageTabInfo(val fragment: ManageTabFragment, val position: Int, val title: String)
}
