/*
 * Runs the category settings tab: it inflates a data-bound layout, wires it to a CatManViewModel,
 * and registers itself as the layout's link and switch handler. Taps from the layout come back
 * through onCategoryClicked and onLearnMoreClicked. Those either toggle a category in the view
 * model or open upgrade, pending or URL screens, depending on ownership and subscription checks.
 * Errors from the view model's LiveData become dialogs. While started, the fragment is registered
 * with MainActivity as a dismissable view, and setVisible refreshes the toolbar, screen
 * description and scroll position whenever the tab is shown.
 */
package com.valsaro.services.nameid.settings.catMan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.valsaro.services.R
import com.valsaro.services.databinding.FragmentCatManBinding
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.TabFragmentInterface
import com.valsaro.services.nameid.domain.usecase.category.CallCareException
import com.valsaro.services.nameid.domain.usecase.category.TryAgainException
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.UriProvider
import com.valsaro.services.nameid.utility.WidgetUtils

import kotlinx.coroutines.InternalCoroutinesApi

class CatManFragment(
    private val uriProvider: UriProvider = UriProvider(),
    private val analytics: AnalyticsWrapper = AnalyticsWrapper.getGlobalInstance(),
    private val widgetUtils: WidgetUtils = WidgetUtils.getGlobalInstance()
) : Fragment(), TabFragmentInterface, CatManLinkHandler, CatManSwitchHandler, MainActivity.DismissableView {
    
    /**
     * The tag already ends in '#', so "$logTag#onCreate" logs as "CatManFragment##onCreate" while
     * "${logTag}show" logs as "CatManFragment#show".
     */
    private val logTag = "CatManFragment#"
    /**
     * Both are assigned only in onCreateView, so any method reading them before the view exists
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentCatManBinding
    private lateinit var viewModel: CatManViewModel
    
    // Maps a category id to the view of its row in the list
    private val categoryIconIds =
        mapOf(
            1 to R.id.category_nuisance,
            2 to R.id.category_telemarketing,
            4 to R.id.category_political,
            5 to R.id.category_survey,
            6 to R.id.category_charity,
            10 to R.id.category_prison,
            11 to R.id.category_private
        )
    
    /**
     * Premium-protected users get the _xp variant of the opening message line.
     */
    @InternalCoroutinesApi
    private fun getCallCareErrorMessageId() = if (viewModel.isPremiumProtected()) R.string.call_care_error_start_short_xp else R.string.call_care_error_start_short
    
    @InternalCoroutinesApi
    private fun handleError(e: Throwable) {
        // Only these two exception types lead to a dialog; any other Throwable passes through the
        // when with no effect.
        when (e) {
            is CallCareException -> showCallCareError()
            is TryAgainException -> showTryAgainError()
        }
    }
    
    private fun setCategoriesTitle() {
        activity?.let { (it as MainActivity).setScreenDescription(R.string.con_desc_categories) }
    }
    
    private fun scrollToCategory() {
        // Ids missing from the map fall back to the protection info view, so id 5 scrolls to the
        // survey row while id 3 scrolls to the info block.
        val activeTabId = (activity as MainActivity).pendingCategoryId()
        val asItemTag = categoryIconIds[activeTabId] ?: R.id.categories_protection_info
        // setVisible can be called before onCreateView, and in that case the scroll is skipped.
        if (::binding.isInitialized) {
            val asItem = binding.root.findViewById<View>(asItemTag)
            
            // top is the row's offset within its parent, which becomes the vertical scroll target.
            binding.root.findViewById<ScrollView>(R.id.categories_scroll_view)
                .scrollTo(0, asItem.top)
        }
    }
    
    /**
     * The title is set only when the SETTINGS tab is the selected one, so a hidden tab never
     * overwrites the toolbar.
     */
    private fun updateActivityTitle() {
        (context as? MainActivity)?.takeIf { it.isTabSelected(getTab()) }?.setToolbarTitle(R.string.setting_category_manager_title)
    }
    
    @InternalCoroutinesApi
    private fun showCallCareError() {
        // requireContext would throw once the fragment is detached, so it only logs then.
        if (context != null && isAdded) {
            WidgetUtils.showCallCareDialog(
                R.string.category_error_header,
                getCallCareErrorMessageId(),
                R.string.call_care_error_end,
                R.string.general_ok,
                requireContext(),
                childFragmentManager
            )
        } else {
            LogUtil.debug(logTag, "Cannot show Call Care dialog")
        }
    }
    
    private fun showTryAgainError() {
        if (context != null && isAdded) {
            WidgetUtils.showErrorDialog(R.string.unknown_error_title, R.string.unknown_error_desc, requireContext(), childFragmentManager)
        } else {
            LogUtil.debug(logTag, "Cannot show Try Again dialog")
        }
    }
    
    private fun showUpgradeDialog() {
        // The dialog goes on the activity's fragment manager, not childFragmentManager, and the
        // warning is logged when there is no activity.
        activity?.let { activity ->
            (activity as MainActivity).also {
                WidgetUtils.showUpgradeDialog(it, it.supportFragmentManager, true)
            }
        } ?: LogUtil.warn("${logTag}show", "Cannot show Upgrade dialog - activity was not found")
    }
    
    override fun getTab(): MainActivity.Tabs {
        return MainActivity.Tabs.SETTINGS
    }
    
    override fun onCategoryClicked(categoryId: Int) {
        // A timestamp is recorded at the moment the category update starts.
        analytics.setBeaconValue(
            "BEACON_210_CAT_UPD_START",
            System.currentTimeMillis()
        )
        
        // Only an owned category block allows toggling. Otherwise the update is tracked with the
        // placeholder values -1, -1, 0 and "-1".
        if (viewModel.isCategoryBlockOwned()) {
            LogUtil.debug(logTag, "Category clicked, updating.")
            viewModel.toggleCategory(categoryId)
        } else {
            analytics.trackCategoryUpdate(categoryId, -1, -1, 0, "-1")
            
            // Both checks must pass for the Metro pending dialog; failing either one leads to the
            // upgrade dialog.
            if (viewModel.isSubscriptionHeld() && viewModel.canUseBuildFeature()) {
                LogUtil.debug(logTag, "Category clicked, showing Metro pending dialog.")
                widgetUtils.showMetroPendingDialog(childFragmentManager)
            } else {
                LogUtil.debug(logTag, "Category clicked, showing upgrade dialog.")
                showUpgradeDialog()
            }
        }
    }
    
    /**
     * Dismissal is routed through the activity's back handling.
     */
    override fun dismiss() {
        this.activity?.onBackPressed()
    }
    
    override fun onLearnMoreClicked() {
        this.activity?.run {
            // An active subscription opens the URL from uriProvider; otherwise the upsell opens.
            if (viewModel.isSubscriptionActive()) {
                val url = uriProvider.getScamShieldAppUrl()
                LogUtil.debug(logTag, "Category Learn More clicked: $url")
                analytics.logEvent("CategoriesFragment", "premium_more_info")
                widgetUtils.openUrl(this, url)
            } else {
                // 'Upgrade to Premium' Opens upsell dialog
                LogUtil.debug(logTag, "Category 'Upgrade to Premium' clicked")
                showUpgradeDialog()
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.info("$logTag#onCreate", "created")
    }
    
    @InternalCoroutinesApi
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_cat_man, container, false)
        
        // The view model is scoped to the fragment, so it outlives view recreation while the
        // binding is rebuilt each time.
        viewModel = ViewModelProvider(this).get(CatManViewModel::class.java)
        binding.viewModel = viewModel
        
        binding.linkHandler = this
        binding.switchHandler = this
        
        // Without this lifecycle owner, LiveData bound in the layout would not update the views.
        binding.lifecycleOwner = viewLifecycleOwner
        
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, which
        // prevents duplicate observers across recreations.
        viewModel.getErrors().observe(viewLifecycleOwner, this::handleError)
        // This runs on every view creation, not just the first.
        viewModel.markCatManShown()
        
        return binding.root
    }
    
    override fun onStart() {
        // Paired with the removal in onStop, the fragment is dismissable only while started.
        super.onStart()
        (activity as MainActivity?)?.addDismissableView(this)
    }
    
    override fun onStop() {
        super.onStop()
        (activity as MainActivity?)?.removeDismissableView(this)
    }
    
    override fun setVisible(visible: Boolean) {
        // Hiding the tab does nothing.
        if (visible) {
            updateActivityTitle()
            setCategoriesTitle()
            scrollToCategory()
        }
    }
    
}
