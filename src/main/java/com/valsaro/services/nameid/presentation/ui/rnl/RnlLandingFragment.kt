/*
 * Runs the recent-activity landing screen for one caller. On view creation it binds itself as the
 * back, help, report and overflow handler. It then loads the caller details from
 * RnlLandingViewModel, fills a RecyclerView from the view model's recent-activity LiveData, and
 * may show a contact popup. Between onStart and onStop it is registered with MainActivity as a
 * dismissable view. Menu and report actions all read the callerDetailsData captured at creation,
 * while activityItems mirrors the latest observed list so the report dialog can use its first
 * entry.
 */
package com.valsaro.services.nameid.presentation.ui.rnl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valsaro.services.R
import com.valsaro.services.databinding.FragmentRnlLandingBinding
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.TabFragmentInterface
import com.valsaro.services.nameid.activity.CallDetailsRecyclerViewAdapter
import com.valsaro.services.nameid.model.CallerDetailsData
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.model.activity.CallType
import com.valsaro.services.nameid.model.activity.RecentActivityDisplayable
import com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLBackHandler
import com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLHelpHandler
import com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLOverflowMenuHandler
import com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLReportButtonHandler
import com.valsaro.services.nameid.report.ReportDialogFragment
import com.valsaro.services.nameid.ui.dialog_fragment.NameIDDialogBuilder
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.EventManager
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.ManageDialog
import com.valsaro.services.nameid.utility.WidgetUtils
import java.util.Date

/**
 * The WidgetUtils default is the global instance, and passing another replaces every popup, menu
 * and dialog helper used below.
 */
class RnlLandingFragment(
    private val widgetUtils: WidgetUtils = WidgetUtils.getGlobalInstance()
) : Fragment(), TabFragmentInterface, RNLBackHandler,
    RNLOverflowMenuHandler, RNLHelpHandler, RNLReportButtonHandler, MainActivity.DismissableView {

    private lateinit var viewModel: RnlLandingViewModel
    private lateinit var binding: FragmentRnlLandingBinding
    private lateinit var recycler: RecyclerView
    private lateinit var adapter: CallDetailsRecyclerViewAdapter
    /**
     * Holds the contact popup from showPopup; it is null until shown and is dismissed from back,
     * hide, stop and help-focus paths.
     */
    private var popupWindow: PopupWindow? = null
    private lateinit var overflowButton: View
    /**
     * Set once in loadCallerDetails; every caller action returns early while it is null.
     */
    private var callerDetailsData: CallerDetailsData? = null
    private val logTag = "RnlLandingFragment#"
    private val analytics = AnalyticsWrapper.getInstance()
    /**
     * Copy of the latest observed activity list; showReportDialog reads its first element for the
     * call date and disposition.
     */
    private val activityItems = mutableListOf<RecentActivityDisplayable>()

    override fun getTab() = MainActivity.Tabs.ACTIVITY

    override fun onHelp() {
        NameIDDialogBuilder.Templates
            .createInfoDialog(R.string.rnl_info_title, R.string.rnl_info, requireContext())
            .show(childFragmentManager)
    }

    /**
     * The popup is dismissed before back handling is delegated, and the cast throws if the host
     * activity is not MainActivity.
     */
    override fun onBack() {
        popupWindow?.dismiss()

        (activity as MainActivity).onBackPressed()
    }

    /**
     * When MainActivity dismisses this view, the result is a full back navigation, not just
     * closing the popup.
     */
    override fun dismiss() {
        onBack()
    }

    /**
     * The banner visibility is the inverse of this view's, so setVisible(false) shows the banner
     * and also dismisses the popup; the !! throws if the fragment is detached.
     */
    override fun setVisible(visible: Boolean) {
        LogUtil.debug(logTag + "setVisible", "Setting mainActivity banner visibility to ${!visible} from RnlLanding")
        val mainActivity = context as MainActivity?
        mainActivity!!.setBannerVisible(!visible)
        if (!visible) {
            popupWindow?.dismiss()
        }
    }

    override fun onStop() {
        LogUtil.debug(logTag, "Stopped")
        super.onStop()
        // Unregistering here pairs with the registration in onStart, so MainActivity only holds
        // this view while it is started.
        popupWindow?.dismiss()
        (activity as MainActivity).unregisterDismissableView(this)
    }

    override fun onStart() {
        LogUtil.debug(logTag, "Stopped")
        super.onStart()
        (activity as MainActivity).registerDismissableView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.debug(logTag, "View created")
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_rnl_landing, container, false)
        // The provider is scoped to this fragment, so the same view model instance is returned
        // across recreations of the view.
        viewModel = ViewModelProvider(this, RnlLandingViewModelFactory(requireContext()))
            .get(RnlLandingViewModel::class.java)
        with(binding) {
            viewModel = this@RnlLandingFragment.viewModel
            backHandler = this@RnlLandingFragment
            helpHandler = this@RnlLandingFragment
            reportButtonHandler = this@RnlLandingFragment
            overflowMenuHandler = this@RnlLandingFragment
            // Binding to the view lifecycle stops layout LiveData updates once the view is
            // destroyed, even if the fragment remains.
            lifecycleOwner = viewLifecycleOwner
            // Any focus landing on the help button closes the contact popup, so it does not stay
            // over the screen while the user navigates.
            helpButton.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    popupWindow?.dismiss()
                }
            }
            // Kept as the anchor view that onOverflowMenu passes to showOverflowMenu.
            overflowButton = binding.overflowMenuButton
        }

        // The order matters: the view model must already be set, and the adapter must exist before
        // the observer calls setItems on it.
        loadCallerDetails()
        setupRecyclerView()
        observeActivities()
        return binding.root
    }

    private fun loadCallerDetails() {
        // isAdded is passed through, so the view model sees whether the fragment is currently
        // attached.
        callerDetailsData = viewModel.loadCaller(requireContext(), isAdded)
        if (viewModel.getHasContact().get())
            showPopup()
    }

    private fun setupRecyclerView() {
        recycler = binding.root
            .findViewById(R.id.rnl_call_activity_rv)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        // Seeded with whatever list the LiveData already holds, or an empty list, before the
        // observer delivers updates.
        adapter = CallDetailsRecyclerViewAdapter(viewModel.recentActivityData.value ?: listOf())
        recycler.adapter = adapter
    }

    private fun observeActivities() {
        // Each emission replaces activityItems wholesale and pushes the same list to the adapter,
        // keeping both in step.
        viewModel.recentActivityData.observe(viewLifecycleOwner, {
            activityItems.run { clear(); addAll(it) }
            adapter.setItems(it)
        })
    }


    private fun showPopup() {
        val activity = activity as MainActivity
        val topIsVisible = activity.isRnlVisible()
        LogUtil.debug(logTag, "RNL visible? $topIsVisible")
        // When MainActivity reports the screen as not visible, no popup is created and popupWindow
        // keeps its previous value.
        if (!topIsVisible) return

        val text = viewModel.getTitleField().get() ?: ""
        // The popup text falls back to an empty string when the title is null, and its close
        // callback dismisses whichever popup is stored at that moment.
        popupWindow = widgetUtils.showContactSnackbar(binding.root, requireContext(), text) { popupWindow?.dismiss() }
    }

    /**
     * Re-announces the popup text only when the caller has a contact and the popup is showing; the
     * return inside the argument exits silently if the context is gone.
     */
    fun announceContactSnackbar() {
        LogUtil.debug(logTag, "Announce the contact snackbar.")
        if (viewModel.getHasContact().get() == true) {
            if (popupWindow?.isShowing == true) {
                popupWindow?.contentView?.announceForAccessibility(
                    widgetUtils.getContactSnackbarText(context ?: return, viewModel.getTitleField().get() ?: "")
                )
            }
        }
    }

    override fun onReportButton() {
        EventManager.logEvent(requireContext(), "RNL_click_report_caller")
        showReportDialog()
    }

    /**
     * Allow opens the add-contact dialog even when the update toggles an already approved caller
     * back to no setting.
     */
    fun onAllowClicked(v: View) {
        // Analytics
        EventManager.logEvent(requireContext(), "RNL_click_allow_under_menu")
        updateCallerSetting(CallerSetting.Action.APPROVED)
        addContact()
    }

    fun onBlockClicked(v: View) {
        // Analytics
        EventManager.logEvent(requireContext(), "RNL_click_block_under_menu")
        updateCallerSetting(CallerSetting.Action.BLOCKED)
    }

    private fun addContact() {

        val logTag = logTag

        val details = callerDetailsData
        if (details == null) {
            LogUtil.debug(logTag, "callerDetailsData was null. Could not add contact.")
            return
        }

        val activity = activity
        if (activity == null) {
            LogUtil.debug(logTag, "activity was null. Could not add contact.")
            return
        }

        // Uses the contact name when it is non-empty and otherwise the display name; for example,
        // an empty contact name falls back to displayName.
        val name = if (details.contact?.name?.isNotEmpty() == true) {
            details.contact!!.name!!
        } else {
            details.displayName
        }

        val policy = viewModel.createFavoritesPolicy(activity)

        widgetUtils.showAddContactDialog(
            name,
            details.e164Number,
            policy,
            activity,
            childFragmentManager
        )
    }

    fun onVoicemailClicked(v: View) {
        // Analytics
        EventManager.logEvent(requireContext(), "RNL_click_send_to_voicemail_under_menu")
        updateCallerSetting(CallerSetting.Action.VOICEMAIL)
    }

    override fun onOverflowMenu() {
        // With no stored setting, the value of NONE is used so the menu shows no action as
        // selected.
        val action =
            callerDetailsData?.callerSetting?.action ?: CallerSetting.Action.NONE.getValue()

        // The report entry goes through the same showReportDialog path as the report button,
        // logging a different event.
        val poppy = widgetUtils.showOverflowMenu(
            context,
            overflowButton,
            action,
            ::onAllowClicked,
            ::onBlockClicked,
            ::onVoicemailClicked,
            {
                // Analytics
                EventManager.logEvent(requireContext(), "RNL_click_report_under_menu")
                showReportDialog()
            }
        )
        (activity as MainActivity).setPopupDismisser {
            if (poppy != null) {
                poppy.dismiss()
            }
        }
    }

    private fun showReportFragment(
        controlNumber: Int,
        category: Int,
        countryCode: String,
        name: String?,
        lastCallTime: Date
    ) {
        // The call time is passed as epoch milliseconds via Date.time.
        val reportFragment = ReportDialogFragment.newInstance(
            controlNumber,
            category,
            countryCode,
            name,
            lastCallTime.time
        )

        val fragmentManager = childFragmentManager
        // Showing a dialog after state is saved throws IllegalStateException, so the report is
        // dropped instead.
        if (fragmentManager.isDestroyed || fragmentManager.isStateSaved)
            return
        reportFragment.show(fragmentManager, "REPORT_CALLER")
    }

    private fun showReportDialog() {
        val details = callerDetailsData ?: return

        val name = if (details.contact?.name?.isNotEmpty() == true) {
            details.contact!!.name!!
        } else {
            details.displayName
        }


        val lastCallTime: Date
        // With an empty list the time is Date(0), which is epoch zero, and the disposition is
        // recorded as -1.
        when (activityItems.isNotEmpty()) {
            true -> {
                val call = activityItems[0]
                lastCallTime = call.date
                analytics.putEventData("BEACON_208_CALL_DISPOSITION", call.disposition)
            }
            else -> {
                lastCallTime = Date(0)
                analytics.putEventData("BEACON_208_CALL_DISPOSITION", -1)
            }
        }

        // These event fields tag the report as opened from the all-calls tab and not from a
        // details screen.
        analytics.putEventData("BEACON_208_ORIG_TAB", CallType.ALL)
        analytics.putEventData("BEACON_208_FROM_DETAILS", false)

        showReportFragment(
            details.controlNumber,
            details.bucketId,
            details.e164Number,
            name,
            lastCallTime
        )
    }

    private fun updateCallerSetting(activityChosenCallerSetting: CallerSetting.Action) {

        // Fail quick if callerDetailsData is null.
        val details = callerDetailsData ?: return

        // The caller's current action value, with NONE's value used when no setting exists.
        val id = details.callerSetting?.action ?: CallerSetting.Action.NONE.getValue()

        // Manage the logic around which action to take.
        // If the action chosen from the fragment is already
        // the action assigned to the caller, then remove the caller
        // setting. Otherwise continue as normal.
        val backendAction = if (id == activityChosenCallerSetting.getValue()) {
            // Choosing the action already set clears it. For example, if the current action is
            // BLOCKED, choosing BLOCKED sends NONE and choosing VOICEMAIL sends VOICEMAIL.
            CallerSetting.Action.NONE
        } else {
            activityChosenCallerSetting
        }

        // Do the backend request.
        val responseObserverOne = ManageDialog.ResponseAddObserver(
            details.e164Number,
            backendAction.getValue(),
            viewModel,
            3,
            -1,
            requireContext()
        )

        // Unlike the first observer, this one also receives the previous action id alongside the
        // new value.
        val responseObserverTwo = ManageDialog.ResponseObserver(
            details.e164Number,
            id,
            backendAction.getValue(),
            viewModel,
            3,
            -1,
            requireContext()
        )

        // Both observers are handed to the view model with the resolved action, which may be NONE
        // when the choice toggled the setting off.
        viewModel.submitPreference(
            backendAction,
            details,
            responseObserverOne,
            responseObserverTwo
        )
    }
}
