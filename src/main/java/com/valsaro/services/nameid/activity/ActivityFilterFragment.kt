/*
 * Shows one filtered list of call activity records, with the filter chosen by the subclass's
 * callType, and lets the user act on each record. The view model feeds three LiveData streams (the
 * records, the account state and whether the list is empty) into an expandable adapter, and the
 * adapter's callbacks route taps back into this fragment. Block, allow and voicemail taps go
 * through updateCallerAction, which checks the subscription, toggles the setting and hands
 * ManageDialog observers to the view model. A stored scroll position and the scrollHandled flag
 * decide whether the first layout pass jumps back to the last clicked row. Swipe-to-refresh and
 * scroll-to-load-more share the spinners, which onComplete and checkIfAllCallLogsRetrieved clear.
 */
package com.valsaro.services.nameid.activity

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valsaro.services.R
import com.valsaro.services.databinding.FragmentActivityFilterBinding
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.model.CallerDetailsData
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.model.account.AccountState
import com.valsaro.services.nameid.model.activity.ActivityItem
import com.valsaro.services.nameid.model.activity.CallActivity
import com.valsaro.services.nameid.model.activity.CallActivityModel
import com.valsaro.services.nameid.model.activity.CallType
import com.valsaro.services.nameid.report.ReportDialogFragment
import com.valsaro.services.nameid.ui.dialog_fragment.NameIDDialogBuilder
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.ContactLookup
import com.valsaro.services.nameid.utility.EventManager
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.LookupAnalytics
import com.valsaro.services.nameid.utility.ManageDialog
import com.valsaro.services.nameid.utility.PermissionChecker
import com.valsaro.services.nameid.utility.PhoneNumberHelper
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.valsaro.services.nameid.utility.RecyclerViewClickListener
import com.valsaro.services.nameid.utility.SubscriptionHelper
import com.valsaro.services.nameid.utility.WidgetUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Date

/**
 * Subclasses supply only callType; it sets the title, the view model's filter, the log tag and the
 * numeric code sent with analytics beacons.
 */
abstract class ActivityFilterFragment(private val lookupAnalytics: LookupAnalytics = LookupAnalytics(1)) :
    Fragment(), RecyclerViewClickListener, CallActivityModel.ActivityRefreshListener {

    private lateinit var binding: FragmentActivityFilterBinding
    private lateinit var viewModel: ActivityFilterViewModel
    private lateinit var recyclerAdapter: ActivityRecyclerViewAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptySwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var contactChecker: PermissionChecker

    /**
     * Becomes true once a row has been expanded or toggled, so a later layout pass does not pull
     * the list back to the stored position; onCreateView resets it to false.
     */
    private var scrollHandled = false

    private val analytics: AnalyticsWrapper = AnalyticsWrapper.getGlobalInstance()
    private val widgetUtils: WidgetUtils = WidgetUtils.getGlobalInstance()
    private val subscriptionHelper: SubscriptionHelper = SubscriptionHelper.getGlobalInstance()

    /**
     * Resolved on each access and throws IllegalStateException when the host activity is missing
     * or is not a MainActivity, so it is only read from user-driven dialog paths.
     */
    private val mainActivity: MainActivity
        get() {
            activity?.let {
                if (it is MainActivity) {
                    return it
                }
            }
            throw IllegalStateException("Not attached to MainActivity")
        }

    // region View creation

    private lateinit var contactListener: ContactListener

    /**
     * Both refresh layouts share onSwipeRefresh, and each passes itself in so a blocked refresh
     * stops only the spinner that was pulled.
     */
    @InternalCoroutinesApi
    private fun setupSwipeRefresh(swipeRefreshLayout: SwipeRefreshLayout) {
        swipeRefreshLayout.apply {
            setOnRefreshListener { onSwipeRefresh(this) }
            setColorSchemeResources(R.color.colorAccent)
        }
    }

    /**
     * Held in a field so the same instance can be removed again; restoreScrollPosition unregisters
     * it on its first call, which makes the scroll restore run once per registration.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        restoreScrollPosition()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate<FragmentActivityFilterBinding>(
            inflater, R.layout.fragment_activity_filter, container, false)
        swipeRefreshLayout = binding.refreshLayout
        emptySwipeRefreshLayout = binding.emptyRefreshLayout
        // The factory receives callType and this fragment, so each subclass gets a view model
        // scoped to this fragment and filtered to its own call type.
        viewModel = ViewModelProvider(this,
            ActivityFilterViewModelFactory(callType, this)).get(ActivityFilterViewModel::class.java)
        binding.setViewModel(viewModel)

        // Row taps come back through these references; the menu, block, allow and report handlers
        // all take the adapter position of the tapped row.
        recyclerAdapter = ActivityRecyclerViewAdapter(
            action = this::onItemActionRefreshed,
            onBlockClickListener = this::onBlockClicked,
            onAllowClickListener = this::onAllowClicked,
            onReportClickListener = this::onReportClicked,
            onMenuClickListener = this::showItemMenu
        )

        // Created after the adapter because it only tells that adapter to redraw; it is attached
        // in onResume and detached in onPause.
        contactListener = ContactListener(recyclerAdapter)

        recyclerView = binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@ActivityFilterFragment.context)
            // Keeps the same manager in a field so registerLayoutListener and
            // restoreScrollPosition can query and scroll it without casting again.
            this@ActivityFilterFragment.layoutManager = layoutManager as LinearLayoutManager
            adapter = recyclerAdapter
        }

        viewModel.let {
            // Types other than the four listed leave the title text as the layout sets it.
            when (callType) {
                CallType.ALL       -> binding.titleText.text = getString(R.string.activity_header_all)
                CallType.BLOCKED   -> binding.titleText.text = getString(R.string.activity_header_block)
                CallType.APPROVED  -> binding.titleText.text = getString(R.string.activity_header_allow)
                CallType.VOICEMAIL -> binding.titleText.text = getString(R.string.activity_header_voicemail)
                else -> Unit
            }

            // Observed with viewLifecycleOwner, so the observers stop when the view is destroyed
            // and are added again for each new view.
            it.callActivitiesLiveData.observe(viewLifecycleOwner) { list ->
                onActivityDataChanged(list)
            }

            it.accountStateLiveData.observe(viewLifecycleOwner) { state ->
                onAccountStateChanged(state)
            }

            it.emptyStateLiveData.observe(viewLifecycleOwner) { isEmpty ->
                onEmptinessChanged(isEmpty)
            }
        }

        // Called after the adapter and layout manager exist, because it reads the first visible
        // position from the layout manager.
        registerLayoutListener()

        setupSwipeRefresh(swipeRefreshLayout)
        setupSwipeRefresh(emptySwipeRefreshLayout)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Only downward scrolls (positive dy) can trigger loading more rows.
                if (dy > 0) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                    with(layoutManager) {
                        val firstVisibleItemCount = layoutManager.findFirstVisibleItemPosition()
                        val totalItemCount: Int = layoutManager.itemCount
                        val visibleItemCount = layoutManager.childCount
                        // Loads more when the last visible row reaches the end: with first visible
                        // 12, 8 children and 20 items, 12 + 8 >= 20 fires; the isLoadingMore check
                        // stops a second request while one is running.
                        if (!viewModel.isLoadingMore &&
                                firstVisibleItemCount + visibleItemCount >= totalItemCount) {
                            AnalyticsWrapper.trackAction("ActivityFragment", "scroll_to_load_calls")
                            viewModel.loadMore { checkIfAllCallLogsRetrieved() }
                            // The spinner is shown only if loadMore actually started;
                            // checkIfAllCallLogsRetrieved clears it when the load finishes.
                            if (viewModel.isLoadingMore)
                                swipeRefreshLayout.isRefreshing = true
                        }
                    }
                }
            }
        })

        LogUtil.debug(TAG, "Activity filter fragment created. Type: $callType")
        scrollHandled = false

        // getContactStatus asks this checker whether READ_CONTACTS is granted before it looks at a
        // row's contact.
        contactChecker = PermissionChecker(requireActivity(), Manifest.permission.READ_CONTACTS, 2)
        
        return binding.root
    }

    private fun registerLayoutListener() {
        // Removing first keeps the listener from being registered twice when this is called again.
        unregisterLayoutListener()
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        // Stores the layout manager's value, when it has one, under the same key that
        // restoreScrollPosition reads back.
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        if (firstVisible != RecyclerView.NO_POSITION)
            PreferenceUtils.putInt("PREF_LAST_CLICKED_CALLER_ACTIVITY", firstVisible)
    }

    private fun unregisterLayoutListener() {
        // Removing an instance that is not registered has no effect, so this is called both before
        // registering and on view destruction.
        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterLayoutListener()
    }

    override fun onPause() {
        super.onPause()
        refreshAdapter()
        // Pairs with addListener in onResume, so contact changes redraw the list only while the
        // fragment is resumed.
        ContactLookup.getInstance().removeListener(contactListener)
    }

    override fun onResume() {
        super.onResume()
        ContactLookup.getInstance().addListener(contactListener)

        // The flag defaults to true and is cleared before the update starts, so the call log is
        // fetched from the API only once until other code sets it to true again.
        if (PreferenceUtils.getBoolean("PREF_REFRESH_ACTIVITY", true)) {
            LogUtil.verbose(TAG, "Updating call log from API")
            PreferenceUtils.putBoolean("PREF_REFRESH_ACTIVITY", false)
            viewModel.updateCallLog(requireContext())
        }
    }

    fun refreshAdapter() {
        // setMenuVisibility and onPause can run before onCreateView has created the adapter; the
        // guard skips the collapse in that case.
        if (::recyclerAdapter.isInitialized) {
            recyclerAdapter.collapseAll()
            recyclerAdapter.notifyDataSetChanged()
        }
    }

    override fun onComplete() {
        LogUtil.debug(TAG, "Swipe to refresh complete.")
        // Called when viewModel.refreshActivity finishes; it clears both spinners because either
        // layout may have started the refresh.
        swipeRefreshLayout.isRefreshing = false
        emptySwipeRefreshLayout.isRefreshing = false
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Collapses any expanded rows when this page stops being the visible menu page.
        if (!menuVisible)
            refreshAdapter()
    }

    // endregion

    // region Create/destroy observers

    private class ContactListener(private val adapter: ActivityRecyclerViewAdapter)
        : ContactLookup.ContactUpdateListener {

        override fun onContactsUpdated() {
            // A contact change can alter any row's displayed name, so the whole list is redrawn
            // rather than single items.
            adapter.notifyDataSetChanged()
        }
    }

    private fun onSwipeRefresh(swipeRefreshLayout: SwipeRefreshLayout) {
        // When refreshing is blocked, the spinner is turned off at once and the view model is not
        // called, so onComplete never runs for this pull.
        if (WidgetUtils.isRefreshBlocked(requireContext(), childFragmentManager)) {
            swipeRefreshLayout.isRefreshing = false
        } else {
            viewModel.refreshActivity(this, requireContext())
        }
    }

    private fun onEmptinessChanged(isEmpty: Boolean) {
        LogUtil.debug(TAG, "Emptiness updated to $isEmpty. Type: $callType")
        // Both this observer and onActivityDataChanged set the same view's visibility; whichever
        // runs last decides what is shown.
        emptySwipeRefreshLayout.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    private fun onAccountStateChanged(accountState: AccountState) {
        LogUtil.debug(TAG, "Account state updated to: ${accountState.javaClass}")
        recyclerAdapter.notifyDataSetChanged()
    }

    private fun onActivityDataChanged(newData: List<CallActivity>?) {
        LogUtil.debug(TAG, "Activity filter data updated. Type: $callType")
        recyclerAdapter.setItems(newData)
        checkIfAllCallLogsRetrieved()
        // A null list counts as empty here, so the empty layout stays visible until real data
        // arrives.
        emptySwipeRefreshLayout.visibility = if (newData.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    // endregion

    // region Handle tappable view events

    private fun openDetails(data: CallerDetailsData) {
        EventManager.logEvent(requireContext(), "Activity_click_details_under_call_record")
        // Assumes the context is a MainActivity and the data is an ActivityItem; the details open
        // for the caller's id, or for an empty string when the item has no caller.
        val activity = context as MainActivity
        (data as ActivityItem).let {
            activity.setSelectedActivityItem(it)
            (context as MainActivity).openCallerDetails(false, it.caller?.id.orEmpty())
        }
    }

    @InternalCoroutinesApi
    private fun openReverseLookup(data: CallerDetailsData) {
        (requireActivity() as MainActivity).also {
            val status = getContactStatus(data)

            // The contact status and callTypeCode go with the lookup for analytics, and the
            // callback hides the activity's loading view 500 ms after the lookup responds.
            viewModel.lookupCaller(data.e164Number, status, callTypeCode) { it.hideLoadingDelayed(500L) }
            it.showLookupTab()

            // The lookup tab is shown first, and the number is entered 200 ms later on the main
            // thread through the activity captured above.
            GlobalScope.launch(Dispatchers.Main) {
            delay(200)
            it.lookupNumber(data.e164Number, false)}

        }
    }

    private fun showReportDialog(controlNumber: Int, bucketType: Int, e164Number: String, name: String, millis: Date) {
        EventManager.logEvent(requireContext(), "Complaint_Started_From_Activity")

        val fragment = ReportDialogFragment.newInstance(controlNumber, bucketType, e164Number, name, millis.time)
        // DialogFragment.show commits a fragment transaction, which throws after the state is
        // saved, so in that case the dialog is not shown and the tap is dropped.
        if(!childFragmentManager.isDestroyed &&
                !childFragmentManager.isStateSaved){
            fragment.show(childFragmentManager, "REPORT_CALLER")
        }
    }

    private fun showFeatureUnlockModal(dismissAction: (()->Unit)?){
        // Uses the activity's fragment manager, not childFragmentManager, so the dialog belongs to
        // the activity.
        val fragmentManager = mainActivity.supportFragmentManager
        NameIDDialogBuilder.createFeatureUnlockDialog(mainActivity, dismissAction).show(fragmentManager)
    }

    @InternalCoroutinesApi
    private fun updateItemAction(position: Int){
        val item = recyclerAdapter.getItem(position)
        item?.let{
            // Re-reads the stored setting after a manage call changes state; a caller with no
            // setting is drawn with NONE.
            val action = viewModel.getCallerSetting(it)?.action
            recyclerAdapter.refreshItemActions(position, recyclerView, action ?: CallerSetting.Action.NONE.value)
        }
    }

    // endregion

    // region Handle tappable recycler view events

    private fun checkIfAllCallLogsRetrieved() {
        // The preference read here says whether every call log page has been fetched; the adapter
        // uses it to decide how the end of the list is shown.
        val isRefreshing = PreferenceUtils.getBoolean("PREF_CALL_LOG_RETRIEVED_ALL_ITEMS", false)
        recyclerAdapter.setAllItemsRetrieved(isRefreshing)

        // Also acts as the load-more completion, which is why both spinners are cleared here.
        swipeRefreshLayout.isRefreshing = false
        emptySwipeRefreshLayout.isRefreshing = false

    }

    @InternalCoroutinesApi
    private fun updateCallerAction(position: Int, action: CallerSetting.Action) {
        var finalAction = action

        // Without a usable subscription only APPROVED goes through; block and voicemail show the
        // unlock dialog, log a beacon with approach code 1 or 3, and return without changing
        // anything.
        if (!subscriptionHelper.isCurrentStateUsable()) {
            if (action != CallerSetting.Action.APPROVED) {
                showFeatureUnlockModal(null)

                when (action) {
                    CallerSetting.Action.BLOCKED    -> logCallTypeBeacon(1)
                    CallerSetting.Action.VOICEMAIL  -> logCallTypeBeacon(3)
                    else -> Unit
                }
                return
            }
        }

        recyclerAdapter.getItem(position)?.let {
            val initialAction = viewModel.getCallerSetting(it)?.action ?: CallerSetting.Action.NONE.value

            // Tapping the action that is already set turns it off: a caller already BLOCKED who
            // taps block gets finalAction NONE and the block-disabled event is logged.
            if (initialAction == action.value) {
                when (action.value) {
                    CallerSetting.Action.APPROVED.value  -> EventManager.logEvent(requireContext(), "Activity_click_allow_disabled")
                    CallerSetting.Action.BLOCKED.value   -> EventManager.logEvent(requireContext(), "Activity_click_block_disabled")
                    CallerSetting.Action.VOICEMAIL.value -> EventManager.logEvent(requireContext(), "Activity_click_send_to_vm_disabled")
                }
                finalAction = CallerSetting.Action.NONE
            } else {
                when (action.value) {
                    CallerSetting.Action.APPROVED.value  -> EventManager.logEvent(requireContext(), "Activity_click_allow_enabled")
                    CallerSetting.Action.BLOCKED.value   -> EventManager.logEvent(requireContext(), "Activity_click_block_enabled")
                    CallerSetting.Action.VOICEMAIL.value -> EventManager.logEvent(requireContext(), "Activity_click_send_to_vm_enabled")
                }
            }

            // The view holder is null when the row is off screen, so the observers may receive a
            // null debouncer.
            val debouncer =  this.recyclerView.findViewHolderForAdapterPosition(position) as ManageDialog.ManageButtonDebouncer?
            val manageAddListener = ManageDialog.ResponseAddObserver(
                    it.e164Number,
                    finalAction.value,
                    debouncer,
                    1,
                    callTypeCode,
                    requireContext(),
            object: ManageDialog.OnManagedStateChangedListener{
                override fun onStateChanged(){
                    updateItemAction(position)
                }
            })

            // Gets both the initial and the final action so the response handling can tell a
            // toggle off from a change; both observers redraw this row through updateItemAction
            // when the state changes.
            val manageResponseListener = ManageDialog.ResponseObserver(
                    it.e164Number,
                    initialAction,
                    finalAction.value,
                    debouncer,
                    1,
                    callTypeCode,
                    requireContext(),
                object: ManageDialog.OnManagedStateChangedListener{
                    override fun onStateChanged(){
                        updateItemAction(position)
                    }
                })

            // Sends finalAction, which may be NONE, together with both observers that report the
            // result.
            viewModel.updateCallerSetting(finalAction,
                it,
                manageAddListener,
                manageResponseListener
            )

            // Redraws the row at once, before the observers report the result.
            recyclerAdapter.notifyItemChanged(position)
        }
    }


    @InternalCoroutinesApi
    private fun onBlockClicked(position: Int) {
        EventManager.logEvent(requireContext(), "Activity_click_block_under_call_record")
        // The activity tab code is recorded before updateCallerAction, even when that call then
        // stops at the subscription check.
        analytics.putBeaconValue(
                "BEACON_211_ACTIVITY_TAB", callTypeCode)
        updateCallerAction(position, CallerSetting.Action.BLOCKED)
    }

    @InternalCoroutinesApi
    private fun onAllowClicked(position: Int) {
        EventManager.logEvent(requireContext(), "Activity_click_allow_under_call_record")
        analytics.putBeaconValue(
            "BEACON_211_ACTIVITY_TAB", callTypeCode)

        updateCallerAction(position, CallerSetting.Action.APPROVED)
    }

    @InternalCoroutinesApi
    private fun onReverseLookupClicked(position: Int){
        EventManager.logEvent(requireContext(), "Activity_click_reverse_number_lookup_under_call_record")
        EventManager.logEvent(requireContext(), "Activity_tray_click_RNL")

        // Without a usable subscription the lookup is not opened; the unlock dialog is shown and
        // the attempt is logged as cancelled.
        if(subscriptionHelper.isCurrentStateUsable()){
            recyclerAdapter.getItem(position)
                ?.let(this@ActivityFilterFragment::openReverseLookup)
        }else{
            showFeatureUnlockModal(null)
            recyclerAdapter.getItem(position)?.let{
               val status = getContactStatus(it)
                // Example: on the BLOCKED tab with contacts permission granted and the number
                // saved as a contact, the cancel is logged with status 1 and call type 1.
                val callType = callTypeCode
                lookupAnalytics.logCancelled(System.currentTimeMillis(), status, callType)
           }
        }
    }

    @InternalCoroutinesApi
    private fun onVoicemailClicked(position: Int) {
        EventManager.logEvent(requireContext(), "Activity_click_send_to_voicemal_under_call_record")
        analytics.putBeaconValue(
                "BEACON_211_ACTIVITY_TAB", callTypeCode)
        updateCallerAction(position, CallerSetting.Action.VOICEMAIL)
    }

    private fun onReportClicked(position: Int) {
        EventManager.logEvent(requireContext(), "Activity_click_report_under_call_record")
        recyclerAdapter.getItem(position)?.let {
            // The beacons are set only when the row exists, before the dialog opens, so the report
            // flow can read the disposition and the source tab.
            analytics.putBeaconValue("BEACON_208_CALL_DISPOSITION",
                    it.disposition)
            analytics.putBeaconValue("BEACON_208_ORIG_TAB",
                    callType)
            analytics.putBeaconValue("BEACON_208_FROM_DETAILS", false)

            // Launch Report UI
            showReportDialog(it.controlNumber, it.bucketId, it.e164Number, it.displayName, it.date)
        }
        // Runs even when no item exists at the position, collapsing every row.
        refreshAdapter()
    }

    @InternalCoroutinesApi
    private fun onDeleteClicked(position: Int) {
        EventManager.logEvent(requireContext(), "Activity_click_delete_under_call_record")

        EventManager.logEvent(requireContext(), "Activity_tray_click_delete")
        analytics.putBeaconValue("BEACON_211_ACTIVITY_TAB", callTypeCode)

        // Nothing is deleted here; removal happens only if the user confirms in the dialog.
        recyclerAdapter.getItem(position)?.let{ confirmDelete(it) }
    }

    @InternalCoroutinesApi
    private fun confirmDelete(item: ActivityItem){
        // After confirmation the rows are collapsed first, then the view model deletes the item.
        widgetUtils.showDeleteConfirmation(childFragmentManager){
            refreshAdapter()
            viewModel.deleteActivity(item)
        }
    }

    override fun onItemActionRefreshed(position: Int){
        recyclerAdapter.getItem(position)?.let {
            val actionCode = viewModel.getCallerSetting(it)?.action ?: CallerSetting.Action.NONE.value
            // The adapter expands or collapses the row and draws its buttons for the caller's
            // current setting, NONE when there is none.
            recyclerAdapter.toggleItem(position, recyclerView, actionCode)
            // After the user has expanded a row, a later layout pass no longer restores the old
            // scroll position.
            scrollHandled = true
        }
    }

    // endregion

    // region Util

    // Scrolls back to the last clicked item once after layout, then clears the stored position.
    private fun restoreScrollPosition() {
        // Removed before anything else so this body runs only once, even though global layout
        // callbacks fire on every layout change.
        unregisterLayoutListener()

        // A missing value reads as 0, which this method treats as nothing to restore.
        val scrollToPosition = PreferenceUtils.getInt("PREF_LAST_CLICKED_CALLER_ACTIVITY", 0)

        LogUtil.info(TAG, "Last clicked = #$scrollToPosition")
        // Example with 10 rows: a stored 4 scrolls to row 4 unless scrollHandled is set; a stored
        // 0 returns without writing; a stored 12 or -1 is written back as 0.
        if (scrollToPosition <= 0 || scrollToPosition >= recyclerAdapter.itemCount || scrollHandled) {
            if (scrollToPosition < 0 || scrollToPosition >= recyclerAdapter.itemCount) {
                LogUtil.warn("${TAG}OnGlobalLayoutListener", "Index was OOB, so reset it to 0.")
                PreferenceUtils.putInt("PREF_LAST_CLICKED_CALLER_ACTIVITY", 0)
            }
            return
        }

        // Puts the stored row at the top of the list with no offset.
        if(::layoutManager.isInitialized)
            layoutManager.scrollToPositionWithOffset(scrollToPosition, 0)
        else recyclerView.scrollToPosition(1)

        // Cleared after use so a later layout does not jump back to the same row.
        PreferenceUtils.putInt("PREF_LAST_CLICKED_CALLER_ACTIVITY", 0)
    }

    private val TAG: String
        get() = "ActFilterFrag/${callType.name}#"

    private val callTypeCode: Int
        get() {
            // Maps the tab's type to the code sent with beacons, the reverse lookup and
            // ManageDialog; ALL and any other type give -1.
            return when (callType) {
                CallType.BLOCKED  -> 1
                CallType.VOICEMAIL -> 3
                CallType.APPROVED -> 0
                else -> -1
            }
        }

    private fun logCallTypeBeacon(approachCode: Int) {
        // The first beacon argument is always 1 here, while the tab's code and the approach code
        // passed in vary.
        analytics.logBeacon(1, callTypeCode, approachCode, -1)
    }

    /**
     * Read from onCreateView onward, including by the view model factory, so an implementation
     * must return it before the view is created.
     */
    abstract val callType: CallType


    // 2: no contacts permission, 1: saved contact, 0: not a contact
    private fun getContactStatus(data: CallerDetailsData): Int{
        // The permission check comes first, so a caller who is a saved contact still gives 2 when
        // READ_CONTACTS is not granted.
        val status: Int = if (!contactChecker.isPermissionGranted()){
            2
        }else if(data.contact != null){
            1
        }else 0
        return status
    }
    // endregion

    // region Floating menu
    @InternalCoroutinesApi
    private fun showItemMenu(position: Int) {
        // When the row's view holder is not on screen, the menu is anchored to the recycler view's
        // root view.
        val viewHolder = recyclerView.findViewHolderForAdapterPosition(position) as WidgetUtils.GenericViewHolder?
        val viewToAnchor = viewHolder?.getAnchorView() ?: recyclerView.rootView

        recyclerAdapter.getItem(position)?.let { item ->

            val blockedorprivateorinvalid = item.isPrivate || WidgetUtils.isBlockedNumber(item.e164Number) ||
                    !PhoneNumberHelper.isValidNumber(item.e164Number)
            // The menu receives the subscription state, whether the number is private, blocked or
            // invalid, and the current action, so it can decide which entries to offer.
            val accountState = subscriptionHelper.isCurrentStateUsable()
            val action = viewModel.getCallerSetting(item)?.action ?: CallerSetting.Action.NONE.value

            // The menu is kept on the adapter, and each entry is bound to this row's position or
            // item: voicemail, details, reverse lookup and delete.
            recyclerAdapter.actionMenu =
                    widgetUtils.showActionMenu(context,
                            blockedorprivateorinvalid,
                            accountState,
                    action,
                    viewToAnchor,
                    { _ -> this.onVoicemailClicked(position) },
                    { _ -> openDetails(item) },
                    {_ -> this.onReverseLookupClicked(position)},
                    {_ -> this.onDeleteClicked(position)}
            )
        }
    }

    // endregion
}
