/*
 * Builds the Manage tab's pager. Three child list fragments are added to a ManageTabAdapter in
 * allow, block and voicemail order, and the TabLayout is linked to the ViewPager. The fragment
 * reports itself as the MANAGE tab through TabFragmentInterface.
 */
package com.valsaro.services.nameid.manage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.valsaro.services.R
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.TabFragmentInterface
import com.valsaro.services.nameid.manage.tabs.AllowFragment
import com.valsaro.services.nameid.manage.tabs.BlockFragment
import com.valsaro.services.nameid.manage.tabs.VoicemailFragment

/**
 * The Manage tab of the main screen: the allow, block and voicemail lists, one page each.
 */
class ManageFragment : Fragment(), TabFragmentInterface {

    override fun getTab() = MainActivity.Tabs.MANAGE

    /** The lists load again each time their pages resume; nothing else follows the tab's visibility. */
    override fun setVisible(visible: Boolean) {}

    /**
     * The view is inflated without attaching it to the container, because the fragment manager
     * attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_manage, container, false)
        // The child fragment manager ties the three pages to this fragment's lifecycle rather than
        // to the activity's.
        val adapter = ManageTabAdapter(childFragmentManager)
        // The numbers 0, 1 and 2 follow the order in which the tabs are added.
        adapter.addTab(ManageTabAdapter.ManageTabInfo(AllowFragment(), 0, getString(R.string.activity_filter_dialog_approved)))
        adapter.addTab(ManageTabAdapter.ManageTabInfo(BlockFragment(), 1, getString(R.string.activity_filter_dialog_blocked)))
        adapter.addTab(ManageTabAdapter.ManageTabInfo(VoicemailFragment(), 2, getString(R.string.activity_filter_dialog_voicemail)))
        val pager = view.findViewById<ViewPager>(R.id.manage_viewpager)
        pager.adapter = adapter
        // This runs once the adapter is set, so the TabLayout builds one tab per adapter page
        // straight away.
        view.findViewById<TabLayout>(R.id.manage_tab_layout).setupWithViewPager(pager)
        return view
    }
}
