/*
 * Hosts the four call-history filter pages in a swipeable pager with matching tabs, and keeps the
 * chosen tab index in MainApplication so it survives view rebuilds. onCreateView builds the
 * adapter, the pages and the tab wiring. onResume and setVisible(true) then select the stored
 * index again, and onTabSelected writes the index back once the fragment is resumed. setVisible
 * also sets the toolbar title and menu when shown, and refreshes the current page when hidden.
 */
package com.valsaro.services.nameid.activity

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.valsaro.services.R
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.TabFragmentInterface
import com.valsaro.services.nameid.utility.LogUtil

/**
 * All constructor parameters have defaults, so Kotlin emits a no-argument constructor that the
 * framework can use to recreate the fragment.
 */
class ActivityFragment(private val mainApplication: MainApplication = MainApplication.getGlobalInstance()) : Fragment(), TabFragmentInterface,
        TabLayout.OnTabSelectedListener {

    /**
     * Prefix for log tags; onCreateView and onResume append the method name to it.
     */
    private val tag = "ActivityFragment#"
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var adapter: ActivityTabAdapter

    /**
     * Numeric codes for the call filters, held in value.
     */
    enum class CallFilterType(val value: Int) {
        ALL (0),
        BLOCKED (1),
        VOICEMAIL (2),
        APPROVED (3);

        companion object
    }

    override fun getTab():MainActivity.Tabs {
        return MainActivity.Tabs.ACTIVITY
    }

    override fun setVisible(visible: Boolean) {
        LogUtil.debug(tag, "setVisible -> " + visible)
        // Before onCreateView has run, the pager is unset, so the call does nothing.
        if (this::viewPager.isInitialized) {
            val currentIndex = viewPager.currentItem
            val filterFragment = viewPager.adapter as ActivityTabAdapter
            // getItem returns the fragment instance stored by addTab, so this is the live page,
            // not a new one.
            val currentFragment = filterFragment.getItem(currentIndex) as ActivityFilterFragment

            currentFragment.setMenuVisibility(visible)
            if (visible) {
                updateTitle()
                (context as MainActivity).setToolbarMenu(-1)
                // Selects the tab index stored in MainApplication, which can differ from the page
                // the pager currently shows.
                selectCurrentTab(true)
            } else {
                currentFragment.refreshAdapter()
            }
        }

    }

    private fun selectCurrentTab(updateIndicator: Boolean) {
        // onTabSelected writes this index; getTabAt returns null when the index is outside 0..3.
        val currentIndex = mainApplication.getActivityTabIndex()
        val tab = tabLayout.getTabAt(currentIndex)
        tabLayout.selectTab(tab, updateIndicator)
    }

    private fun updateTitle() {
        val context = context
        // context is null while the fragment is detached, which fails this check, so no title is
        // set.
        if (context is MainActivity) {
            val activity = context
            // The title changes only while MainActivity has the ACTIVITY tab selected.
            if (activity.isTabSelected(getTab())) {
                activity.updateToolbarTitle(R.string.fragment_all_calls_title)
            }
        }

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        LogUtil.debug(tag, "Activity filter tab selected: " + tab?.position)
        // Selections made while the fragment is not resumed are not stored; a null tab stores 0.
        if (isResumed) {
            mainApplication.setActivityTabIndex(tab?.position ?: 0)
        }

        // The result is only written to the debug log.
        var activityVisible = (activity as MainActivity).getTabState().getCurrent() is Activity
        LogUtil.debug(tag, "activityVisible ? $activityVisible")
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): View? {
        LogUtil.debug("$tag" + "onCreateView", "called")
        val view = inflater.inflate(R.layout.fragment_activity, container, false)

        tabLayout = view.findViewById(R.id.incoming_calls_activity_tab_layout)
        viewPager = view.findViewById(R.id.activity_viewpager)
        // Uses the child manager because the pages are nested inside this fragment.
        adapter = ActivityTabAdapter(childFragmentManager)

        // initialize calls fragments
        val allCallsFragment = AllActivityFilterFragment()
        // Pages are added in the order of their position values (0 to 3), so list index and
        // position agree, which getPageTitle relies on.
        adapter.addTab(ActivityTabAdapter.ActivityTabInfo(allCallsFragment, 0, getString(R.string.activity_filter_dialog_all)))

        val favoriteCallsFragment = FavoriteActivityFilterFragment()
        adapter.addTab(ActivityTabAdapter.ActivityTabInfo(favoriteCallsFragment, 1, getString(R.string.activity_filter_dialog_approved)))

        val blockedCallsFragment = BlockedActivityFilterFragment()
        adapter.addTab(ActivityTabAdapter.ActivityTabInfo(blockedCallsFragment, 2, getString(R.string.activity_filter_dialog_blocked)))

        val voicemailsFragment = VoicemailActivityFilterFragment()
        adapter.addTab(ActivityTabAdapter.ActivityTabInfo(voicemailsFragment, 3, getString(R.string.activity_filter_dialog_voicemail)))

        viewPager.adapter = adapter
        // With four pages, any limit of three or more keeps every page alive once built, so
        // switching filters does not recreate them.
        viewPager.offscreenPageLimit = 4
        tabLayout.setupWithViewPager(viewPager)
        // Added after setupWithViewPager, next to the listener that setup installs to keep the
        // tabs and pager in sync.
        tabLayout.addOnTabSelectedListener(this)

        updateTitle()
        LogUtil.info("$tag" + "onCreateView", "view created")

        return view
    }

    override fun onResume() {
        super.onResume()

        LogUtil.debug("$tag" + "onResume", "starting Activity Fragment")
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE)
        // Selects the stored index again on every resume, for example after returning from another
        // screen.
        selectCurrentTab(true)
    }

}
