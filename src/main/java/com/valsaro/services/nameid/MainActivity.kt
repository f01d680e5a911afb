package com.valsaro.services.nameid

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.tabs.TabLayout
import com.valsaro.services.R
import com.valsaro.services.nameid.activity.ActivityFragment
import com.valsaro.services.nameid.domain.database.rnl.CallerDaoRealmImpl
import com.valsaro.services.nameid.manage.Manage
import com.valsaro.services.nameid.manage.ManageFragment
import com.valsaro.services.nameid.manage.tabs.AllowFragment
import com.valsaro.services.nameid.manage.tabs.BlockFragment
import com.valsaro.services.nameid.manage.tabs.VoicemailFragment
import com.valsaro.services.nameid.model.Caller
import com.valsaro.services.nameid.model.activity.ActivityItem
import com.valsaro.services.nameid.presentation.ui.rnl.RnlLandingFragment
import com.valsaro.services.nameid.repository.vbc.VbcRepositoryImpl
import com.valsaro.services.nameid.scamBlock.ScamBlockFragment
import com.valsaro.services.nameid.settings.catMan.CatManFragment
import com.valsaro.services.nameid.settings.MyAccount.MyAccountFragment
import com.valsaro.services.nameid.settings.SettingsFragment
import com.valsaro.services.nameid.startupflow.FlowController
import com.valsaro.services.nameid.startupflow.permissions.PhoneStatePermissionDialog
import com.valsaro.services.nameid.utility.BuildUtils
import com.valsaro.services.nameid.utility.DeepLinkHandler
import com.valsaro.services.nameid.utility.DummyFragment
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PermissionChecker
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.valsaro.services.nameid.utility.SimChangeHandler
import com.valsaro.services.nameid.utility.WidgetUtils
import io.realm.Realm

/**
 * The main screen, where the start flow ends: a tab bar (activity, manage, settings) under the
 * fragment of the selected tab. Pages opened inside a tab (caller details, settings pages) stack
 * over its fragment until Back; leaving the tab closes them. It opens deep links, shows the errors
 * onboarding left, asks for the phone-state permission until it is granted and checks the SIM.
 */
class MainActivity : AppCompatActivity(), OobeErrorModalHost {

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
    private var pnbTab = Manage.PNBTab.Block
    private lateinit var tabBar: TabLayout
    private var lookupSpinner: DialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reached before the start flow is through (e.g. by a deep link): the flow goes first.
        val flow = FlowController(this)
        if (flow.nextScreen() != MainActivity::class.java) {
            flow.continueFlow()
            return
        }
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
        if (savedInstanceState == null) {
            OobeErrorModel.queueOobeErrors(this)
            showErrorDialog()
        }
        intent?.data?.let(::openDeepLink)
    }

    private fun openDeepLink(uri: Uri) = DeepLinkHandler(this, BuildUtils()).handle(uri)

    override fun onResume() {
        super.onResume()
        if (isFinishing) return
        SimChangeHandler().checkForSimChange(this)
        // A VBC registration or unregistration that failed is tried again.
        VbcRepositoryImpl().reconcileState(this)
        askPhoneStatePermission()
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

    fun selectActivityTab() = selectTab(Tabs.ACTIVITY)

    fun selectManageTab() = selectTab(Tabs.MANAGE)

    /** Shows the first page of the activity tab. */
    fun showActivity() = showTab(Tabs.ACTIVITY)

    fun showManage() = showTab(Tabs.MANAGE)

    private fun showTab(tab: Tabs) = if (isTabSelected(tab)) closePages() else selectTab(tab)

    /** The list of the manage tab that [showPnb] opens. */
    fun selectPnbTab(tab: Manage.PNBTab) {
        pnbTab = tab
    }

    fun showPnb() {
        showManage()
        openPage(NameIDPage.ManageTab(pnbTab), false)
    }

    /** The fragment that shows [page]; a page without a screen of its own shows the placeholder fragment. */
    private fun fragmentFor(page: NameIDPage): Fragment = when (page) {
        NameIDPage.Activity -> ActivityFragment()
        NameIDPage.CallerDetailsPage -> RnlLandingFragment()
        NameIDPage.Manage -> ManageFragment()
        is NameIDPage.ManageTab -> when (page.tab) {
            Manage.PNBTab.Allow -> AllowFragment()
            Manage.PNBTab.Block -> BlockFragment()
            Manage.PNBTab.Voicemail -> VoicemailFragment()
        }
        NameIDPage.ScamBlock -> ScamBlockFragment()
        NameIDPage.Settings -> SettingsFragment()
        NameIDPage.SettingsPage.CategoryManager -> CatManFragment()
        NameIDPage.SettingsPage.MyAccount -> MyAccountFragment()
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

    /** Opens the scam block page over the tab that is on screen. */
    fun openScamBlock() = openPage(NameIDPage.ScamBlock, false)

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

    //region Phone-state permission
    /** The phone-state permission dialog stays over the screen until the permission is granted. */
    private fun askPhoneStatePermission() {
        if (PermissionChecker.hasPhoneStatePermission(this) || supportFragmentManager.findFragmentByTag(PHONE_STATE_DIALOG) != null) return
        PhoneStatePermissionDialog().show(supportFragmentManager, PHONE_STATE_DIALOG)
    }

    /**
     * The dialog asks with request code 3. A denial is kept, so that the dialog, shown anew, leads
     * to the app's settings once the system no longer asks.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != 3) return
        val granted = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        PreferenceUtils.putBoolean("PREF_USER_HAS_DENIED_PHONE_STATE", !granted)
        (supportFragmentManager.findFragmentByTag(PHONE_STATE_DIALOG) as? DialogFragment)?.dismiss()
        supportFragmentManager.executePendingTransactions()
        askPhoneStatePermission()
    }
    //endregion

    //region Errors that onboarding left (OobeErrorModel)
    override fun showErrorDialog() = OobeErrorModel.showNextError()

    /** One error modal closed: the next one, if any, comes up. */
    override fun hideErrorDialog() = OobeErrorModel.showNextError()

    /** The features can be turned on again in the settings tab. */
    override fun onErrorRetry() {
        showTab(Tabs.SETTINGS)
        hideErrorDialog()
    }

    override fun getContext(): Context = this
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
        private const val PHONE_STATE_DIALOG = "phone_state_permission"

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
