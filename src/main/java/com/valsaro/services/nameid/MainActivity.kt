package com.valsaro.services.nameid

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.valsaro.services.nameid.settings.MyAccount.MyAccountFragment
import com.valsaro.services.nameid.settings.catMan.CatManFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.tabs.TabLayout
import com.valsaro.services.R
import com.valsaro.services.nameid.domain.database.rnl.CallerDaoRealmImpl
import com.valsaro.services.nameid.manage.ManageFragment
import com.valsaro.services.nameid.model.Caller
import com.valsaro.services.nameid.model.activity.ActivityItem
import com.valsaro.services.nameid.utility.DummyFragment
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.WidgetUtils
import io.realm.Realm

/**
 * The main screen, where the start flow ends: a tab bar (activity, manage, settings) under the
 * fragment of the selected tab. Pages opened inside a tab (caller details, settings pages) stack
 * over its fragment until Back; leaving the tab closes them.
 */
class MainActivity : AppCompatActivity() {

    enum class Tabs(val page: NameIDPage, @StringRes val title: Int) {
        ACTIVITY(NameIDPage.Activity, R.string.fragment_all_calls_title),
        MANAGE(NameIDPage.Manage, R.string.tab_manage),
        SETTINGS(NameIDPage.Settings, R.string.tab_settings)
    }

    /** An opened page that goes back (closes itself) when asked to, e.g. when its tab is left. */
    interface DismissableView {
        fun dismiss()
    }

    /** The selected tab and the pages opened over it, the last one on screen. */
    class TabState {
        var tab = Tabs.ACTIVITY
            internal set
        internal val pages = ArrayList<NameIDPage>()

        fun getCurrent(): NameIDPage = pages.lastOrNull() ?: tab.page
    }

    private val tag = "MainActivity#"
    private val tabState = TabState()
    private val dismissableViews = ArrayList<DismissableView>()
    private var popupDismisser: (() -> Unit)? = null
    private var toolbarMenu = -1
    private var lastClickedUuid = ""
    private var pendingCategory = -1
    private lateinit var tabBar: TabLayout
    private var lookupSpinner: DialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabBar = findViewById(R.id.main_tab_bar)
        for (tab in Tabs.values()) {
            tabBar.addTab(tabBar.newTab().setText(tab.title).setTag(tab), false)
        }
        tabBar.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = selectTab(tab.tag as Tabs)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) = closePages()
        })
        supportFragmentManager.addOnBackStackChangedListener(::onPagesChanged)
        selectTab(Tabs.ACTIVITY)
    }

    //region Tabs
    fun getTabState(): TabState = tabState

    fun isTabSelected(tab: Tabs): Boolean = tabState.tab == tab

    fun isCurrentTab(tab: Tabs): Boolean = isTabSelected(tab)

    private fun selectTab(tab: Tabs) {
        LogUtil.debug(tag, "Select tab $tab")
        closePages()
        val fragments = supportFragmentManager
        val transaction = fragments.beginTransaction()
        for (other in Tabs.values()) {
            val fragment = fragments.findFragmentByTag(other.name)
            when {
                other != tab -> fragment?.let { transaction.hide(it) }
                fragment == null -> transaction.add(R.id.main_fragment_container, fragmentFor(tab.page), tab.name)
                else -> transaction.show(fragment)
            }
        }
        transaction.commitNow()
        tabState.tab = tab
        tabBar.getTabAt(tab.ordinal)?.takeUnless { it.isSelected }?.select()
        setToolbarTitle(tab.title)
        setToolbarMenu(-1)
        for (other in Tabs.values()) {
            (fragments.findFragmentByTag(other.name) as? TabFragmentInterface)?.setVisible(other == tab)
        }
    }

    /** The fragment that shows [page]; a page without a screen of its own shows the placeholder fragment. */
    private fun fragmentFor(page: NameIDPage): Fragment = when (page) {
        NameIDPage.Manage -> ManageFragment()
        NameIDPage.SettingsPage.CategoryManager -> CatManFragment()
        else -> DummyFragment()
    }
    //endregion

    //region Pages opened inside a tab
    private fun topFragment(): Fragment? = supportFragmentManager.findFragmentByTag(
        if (tabState.pages.isEmpty()) tabState.tab.name else "page_${tabState.pages.size}")

    private fun openPage(page: NameIDPage, animate: Boolean, fragment: Fragment = fragmentFor(page)) {
        val top = topFragment()
        (top as? TabFragmentInterface)?.setVisible(false)
        supportFragmentManager.beginTransaction().apply {
            if (animate) setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            top?.let { hide(it) }
            add(R.id.main_fragment_container, fragment, "page_${tabState.pages.size + 1}")
            addToBackStack(page.javaClass.simpleName)
        }.commit()
        tabState.pages.add(page)
    }

    /** After Back took pages off, the page (or tab) under them is on screen again. */
    private fun onPagesChanged() {
        val count = supportFragmentManager.backStackEntryCount
        if (tabState.pages.size <= count) return
        while (tabState.pages.size > count) tabState.pages.removeAt(tabState.pages.size - 1)
        if (tabState.pages.isEmpty()) setToolbarTitle(tabState.tab.title)
        (topFragment() as? TabFragmentInterface)?.setVisible(true)
    }

    /** Closes the pages opened in the tab, each registered one through its own [DismissableView.dismiss]. */
    private fun closePages() {
        popupDismisser?.invoke()
        popupDismisser = null
        for (view in dismissableViews.toList()) {
            if (supportFragmentManager.backStackEntryCount == 0) break
            view.dismiss()
        }
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    fun openCallerDetails(animate: Boolean, uuid: String) {
        lastClickedUuid = uuid
        openPage(NameIDPage.CallerDetailsPage, animate)
    }

    fun isRnlVisible(): Boolean = tabState.getCurrent() == NameIDPage.CallerDetailsPage

    /** A call opened from the activity list gets a stored caller, whose details then show. */
    fun setSelectedActivityItem(item: ActivityItem) = CallerDaoRealmImpl().addCallerIfNeeded(item)

    /** A spinner shows while a number is looked up; [hideLoadingDelayed] takes it down. */
    fun showLookupTab() {
        lookupSpinner = WidgetUtils.showSpinnerDialog(supportFragmentManager, R.string.general_empty_string, true)
    }

    fun hideLoadingDelayed(delayMillis: Long) {
        val spinner = lookupSpinner
        tabBar.postDelayed({ spinner?.dismissAllowingStateLoss() }, delayMillis)
    }

    /** Opens the caller details of [e164Number]. */
    fun lookupNumber(e164Number: String, animate: Boolean) {
        CallerDaoRealmImpl().addCallerByNumber(e164Number)
        openCallerDetails(animate, Realm.getDefaultInstance().use {
            it.where(Caller::class.java).equalTo("e164Number", e164Number).findFirst()?.id.orEmpty()
        })
    }

    /** Opens a settings page, shown by a new fragment of [fragmentClass]. */
    fun openSettingsPage(fragmentClass: Class<out Fragment>, page: NameIDPage.SettingsPage) =
        openPage(page, true, fragmentClass.newInstance())

    fun openCategoryManager() = openPage(NameIDPage.SettingsPage.CategoryManager, true)

    fun openMyAccount(animate: Boolean) = openPage(NameIDPage.SettingsPage.MyAccount, animate, MyAccountFragment())

    fun selectActivityTab() = selectTab(Tabs.ACTIVITY)

    fun selectManageTab() = selectTab(Tabs.MANAGE)

    fun getLastClickedUuid(clear: Boolean): String = lastClickedUuid.also { if (clear) lastClickedUuid = "" }

    fun pendingCategoryId(): Int = pendingCategory

    fun registerDismissableView(view: DismissableView) {
        if (view !in dismissableViews) dismissableViews.add(view)
    }

    fun unregisterDismissableView(view: DismissableView) {
        dismissableViews.remove(view)
    }

    fun addDismissableView(view: DismissableView) = registerDismissableView(view)

    fun removeDismissableView(view: DismissableView) = unregisterDismissableView(view)

    /** [dismisser] closes a popup that the screen opened; it runs before Back or a change of tab. */
    fun setPopupDismisser(dismisser: () -> Unit) {
        popupDismisser = dismisser
    }

    /** Back closes the page on top; on a tab's first page it goes to the first tab, then leaves. */
    override fun onBackPressed() {
        popupDismisser?.invoke()
        popupDismisser = null
        if (supportFragmentManager.backStackEntryCount == 0 && tabState.tab != Tabs.ACTIVITY) {
            selectTab(Tabs.ACTIVITY)
        } else {
            super.onBackPressed()
        }
    }
    //endregion

    //region Toolbar and accessibility
    fun setToolbarTitle(@StringRes title: Int) {
        supportActionBar?.setTitle(title)
    }

    fun updateToolbarTitle(@StringRes title: Int) = setToolbarTitle(title)

    /** The menu resource the toolbar shows, -1 for none. */
    fun setToolbarMenu(menu: Int) {
        toolbarMenu = menu
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (toolbarMenu != -1) menuInflater.inflate(toolbarMenu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    fun setScreenDescription(@StringRes description: Int) = announceForAccessibility(getString(description), this)

    fun setBannerVisible(visible: Boolean) {
        findViewById<View>(R.id.main_banner).visibility = if (visible) View.VISIBLE else View.GONE
    }
    //endregion

    companion object {
        /** Has the screen reader, when one is on, read out [text]. */
        @JvmStatic
        fun announceForAccessibility(text: String, context: Context) {
            val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            if (!manager.isEnabled) return
            val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
            event.text.add(text)
            manager.sendAccessibilityEvent(event)
        }
    }
}
