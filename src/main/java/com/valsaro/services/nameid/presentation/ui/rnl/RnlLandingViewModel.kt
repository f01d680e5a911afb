/*
 * Backs the landing page for one caller. loadCaller reads the stored caller for the last clicked
 * UUID from the DAO, then subscribes this instance to a lookup model and the recent activity model
 * for that number. Lookup results, contact changes and DAO reloads all set callerDetails and call
 * updateBindings, which recomputes every observable field while the context is still reachable.
 * Recent activity results go to the LiveData and two flags. The contact listener is added at
 * construction and removed in onCleared, together with the last lookup subscription.
 */
package com.valsaro.services.nameid.presentation.ui.rnl

import android.app.Activity
import android.content.Context
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceStatus
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.domain.database.rnl.CallerDao
import com.valsaro.services.nameid.domain.database.rnl.CallerDaoRealmImpl
import com.valsaro.services.nameid.domain.policy.FavoritesContactsPolicy
import com.valsaro.services.nameid.domain.usecase.pnb.UpdateUserPreferenceUseCase
import com.valsaro.services.nameid.model.CallerDetailsData
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.model.activity.RecentActivityDisplayable
import com.valsaro.services.nameid.model.activity.RecentActivityListener
import com.valsaro.services.nameid.model.activity.RecentActivityModel
import com.valsaro.services.nameid.model.lookup.LookupListener
import com.valsaro.services.nameid.model.lookup.LookupModel
import com.valsaro.services.nameid.repository.neotron.NeotronRepositoryImpl
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.ContactLookup
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.ManageDialog
import com.valsaro.services.nameid.utility.PermissionChecker
import com.valsaro.services.nameid.utility.SubscriptionHelper
import io.reactivex.Observer
import java.lang.ref.WeakReference
import java.util.Locale
import retrofit2.Response

/**
 * ViewModel for the RnL landing page content. Loads the caller details for the last clicked
 * caller UUID and responds to updates from ContactLookup.
 */
class RnlLandingViewModel(
        private val context: WeakReference<Context>,
        private val callerDao: CallerDao = CallerDaoRealmImpl(),
        private val recentActivityModel: RecentActivityModel = RecentActivityModel(),
        private val updateUserPreferenceUseCase: UpdateUserPreferenceUseCase = UpdateUserPreferenceUseCase(
                NeotronRepositoryImpl.getGlobalInstance(),
                SubscriptionHelper.getGlobalInstance(),
                AnalyticsWrapper.getGlobalInstance())) : ViewModel(), LookupListener, RecentActivityListener, ManageDialog.ManageButtonDebouncer {
    /**
     * Replaced by each forced load and subscribed to this view model; onLookupUpdate receives its
     * results. A forced load unsubscribes the one before it, and onCleared the last.
     */
    private var lookupModel: LookupModel? = null

    /**
     * Set only by loadCaller with forceRefresh true; until then refreshCaller does nothing.
     */
    private lateinit var callerUuid: String
    /**
     * Caller currently shown. It is null before the first load, after a non-forced load, or when
     * the DAO has no caller for the UUID; the text fields then bind to null or an empty string.
     */
    private var callerDetails: CallerDetailsData? = null

    private val tag = "RnlLandingViewModel#"
    /**
     * Kept in a field so the same instance given to addListener can be removed in onCleared. Each
     * contact change reloads the caller through refreshCaller.
     */
    private val contactListener: ContactLookup.ContactUpdateListener = object : ContactLookup.ContactUpdateListener {
        override fun onContactsUpdated() {
            LogUtil.debug(tag, "Contacts updated.")
            refreshCaller()
        }
    }

    private val hasContact: ObservableBoolean = ObservableBoolean(false)
    fun getHasContact(): ObservableBoolean {
        return hasContact
    }

    private val nameField = ObservableField<String>()
    fun getNameField(): ObservableField<String> {
        return nameField
    }

    private val hasRecentActivity = ObservableBoolean(false)
    fun getHasRecentActivity(): ObservableBoolean {
        return hasRecentActivity
    }

    /**
     * Mirrors recentActivityModel.backendIsStarved. It is set both on activity updates and on
     * every binding refresh.
     */
    private val backendStarved = ObservableBoolean(false)

    /** Whether the caller is a likely scammer (the landing's phoneTypeText is hidden then). */
    private val spamState = ObservableBoolean(false)
    fun getSpamState(): ObservableBoolean {
        return spamState
    }

    // how we communicate with observers from the recent activity model
    val recentActivityData = MutableLiveData<List<RecentActivityDisplayable>>(emptyList())

    /**
     * Registers with the ContactLookup singleton. The listener object holds this view model, so
     * the registration lasts until onCleared removes it.
     */
    init {
        LogUtil.debug(tag, "Adding contacts listener.")
        val contactLookup = ContactLookup.getInstance()
        contactLookup.addListener(contactListener)

        // dumb init of some stuff
        nameField.set("")
    }

    /**
     * Builds a CallerSetting with the action's value, the E.164 number, an empty preference ID and
     * the caller's ID, then hands it to the use case with both observers, either of which may be
     * null.
     */
    fun submitPreference(action: CallerSetting.Action,
                         callerDetailsData: CallerDetailsData,
                         preferenceObserver: Observer<UserPreferenceStatus>?,
                         responseObserver: Observer<Response<Void>>?) {
        val setting = CallerSetting()
        setting.action = action.value
        setting.setE164Number(callerDetailsData.e164Number)
        setting.preferenceId = ""
        // Falls back to buildCaller when the data carries no caller object, so a caller ID is
        // always available.
        val caller = if (callerDetailsData.caller != null) callerDetailsData.caller else callerDetailsData.buildCaller()
        setting.setCallerId(caller.id)
        updateUserPreferenceUseCase.updateUserPreference(setting, preferenceObserver, responseObserver)
    }

    /**
     * Debouncer callbacks that only log; locking has no effect on this view model's state.
     */
    override fun onLock() {
        LogUtil.debug(tag, "onLock")
    }

    override fun onUnLock() {
        LogUtil.debug(tag, "onUnLock")
    }

    fun getBackendStarvedState(): ObservableBoolean {
        return backendStarved
    }

    // recent activity data has been updated
    override fun onActivityUpdate(items: List<RecentActivityDisplayable>) {
        // The starved flag is read from the model at the moment its update arrives.
        val starved = recentActivityModel.backendIsStarved
        LogUtil.debug(tag, "Updated items from recent activity model: " + items.size + " items. Starved? " + starved)
        recentActivityData.setValue(items)
        hasRecentActivity.set(items.isNotEmpty())
        backendStarved.set(starved)
    }

    // lookup model has been updated
    override fun onLookupUpdate(data: CallerDetailsData) {
        LogUtil.debug(tag, "New lookup data: $data")
        callerDetails = data
        updateBindings()
    }

    private val locationField = ObservableField<String>()
    fun getLocationField(): ObservableField<String> {
        return locationField
    }

    private val carrierField = ObservableField<String>()
    fun getCarrierField(): ObservableField<String> {
        return carrierField
    }

    fun getCallerDetails(): CallerDetailsData? {
        return callerDetails
    }

    private val titleField = ObservableField<String>()
    fun getTitleField(): ObservableField<String> {
        return titleField
    }

    private val numberField = ObservableField<String>()
    fun getNumberField(): ObservableField<String> {
        return numberField
    }

    private var lineTypeField = ObservableField<String>()
    fun getLineTypeField(): ObservableField<String> {
        return lineTypeField
    }

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this block must
     * stay below the five fields it sets.
     */
    init {
        titleField.set(null)
        numberField.set(null)
        locationField.set(null)
        carrierField.set(null)
        lineTypeField.set(null)
    }

    private val fixedType = "Fixed"
    private val landlineLabel = "Landline"
    private val mobileLabel = "Mobile"
    /**
     * Matches case-insensitively. For example, "FIXED" gives "Landline" and "mobile" gives
     * "Mobile"; any other value, or a null line type, gives null.
     */
    private fun getLineTypeLabel(): String? {
        val data = callerDetails ?: return null
        val lt = data.lineType?.lowercase(Locale.ROOT)
        return when {
            lt == fixedType.lowercase(Locale.ROOT) -> landlineLabel
            lt == mobileLabel.lowercase(Locale.ROOT) -> mobileLabel
            else -> null
        }
    }

    private fun getLocationText(): String? {
        val data = callerDetails ?: return null
        // The comparison with false is true only for a non-null, non-blank string, so a location
        // of "  " binds as null.
        return if (data.location?.isNullOrBlank() == false) data.location else null
    }

    /**
     * Traced cases: a scammer always gets the category; a non-scammer with a non-empty caller name
     * gets displayName; one without a name gets the category, or null when the category is "". The
     * name counts only if hasCallerName is true and displayName is non-empty.
     */
    private fun getDisplayTitle(ctx: Context): String? {
        val data = callerDetails ?: return null
        val category = data.getDisplayCategory(ctx)
        val hasCallerName = data.hasCallerName() && !data.displayName.isNullOrEmpty()
        return if (!data.isScammer() && !hasCallerName && (category == "")) null
        else if (data.isScammer() || !hasCallerName) category
        else data.displayName
    }

    /**
     * Unlike the other text getters, this returns an empty string rather than null when there is
     * no caller or the number is blank.
     */
    private fun getDisplayNumberText(): String {
        val data = callerDetails ?: return ""
        val displayNumber = data.getDisplayNumber("")
        return if (displayNumber?.isNullOrBlank() == false) displayNumber else ""
    }

    /**
     * Uses the same rule as the location: a null or blank carrier name binds as null.
     */
    private fun getCarrierText(): String? {
        val data = callerDetails ?: return null
        return if (data.carrierName?.isNullOrBlank() == false) data.carrierName else null
    }

    /**
     * Loads the caller last clicked in [MainActivity] and asks the backing models for updates on
     * its number. When [forceRefresh] is false the caller details are cleared instead.
     */
    fun loadCaller(context: Context, forceRefresh: Boolean): CallerDetailsData? {
        // The cast throws ClassCastException if the context is not a MainActivity.
        val activity = context as MainActivity
        if (forceRefresh) {
            callerUuid = activity.getLastClickedUuid(false)
            // The previous caller's lookup stops, so its results can't replace this caller's.
            lookupModel?.unsubscribe()
            // Stored data is bound first, so the page shows it before any lookup result arrives.
            callerDetails = callerDao.getCallerById(callerUuid)
            updateBindings()

            // finish initializing subscribers
            if (callerDetails != null && callerDetails!!.e164Number != null) {
                val e164Number: String = callerDetails!!.e164Number.toString()
                lookupModel = LookupModel(e164Number)
                lookupModel!!.subscribe(this)
                recentActivityModel.e164Number = e164Number
                // get starts the fetch whose results arrive in onActivityUpdate.
                recentActivityModel.subscribe(this)
                recentActivityModel.get()
            }
        } else {
            // Only the details and bindings are cleared. Subscriptions from an earlier forced load
            // stay active, so a later onLookupUpdate can set callerDetails again.
            callerDetails = null
            updateBindings()
        }
        return callerDetails
    }

    override fun onCleared() {
        super.onCleared()
        ContactLookup.getInstance().removeListener(contactListener)
        lookupModel?.unsubscribe()
    }

    /**
     * Re-lookup our caller details based on the UUID already handed to us.
     */
    private fun refreshCaller() {
        // Reading an uninitialized lateinit property throws UninitializedPropertyAccessException,
        // so contact changes before the first forced load are ignored.
        if (!::callerUuid.isInitialized) return
        callerDetails = callerDao.getCallerById(callerUuid)
        LogUtil.debug(tag, "Refresh caller data: $callerDetails")
        updateBindings()
    }

    /**
     * Updates the ObservableField binding values from the current CallerDetailsData.
     */
    private fun updateBindings() {
        // If the context has been collected, nothing is updated and the fields keep their previous
        // values.
        val ctx = context.get()
        if (ctx != null) {
            hasContact.set(getCallerDetails()?.contact != null)
            spamState.set(getCallerDetails()?.isScammer() == true)
            nameField.set(getCallerDetails()?.contact?.name ?: "")
            // Recomputed from the LiveData so the flag matches the items already held when the
            // caller changes.
            hasRecentActivity.set(!recentActivityData.value.isNullOrEmpty())
            backendStarved.set(recentActivityModel.backendIsStarved)
            titleField.set(getDisplayTitle(ctx))
            numberField.set(getDisplayNumberText())
            locationField.set(getLocationText())
            carrierField.set(getCarrierText())
            lineTypeField.set(getLineTypeLabel())
        }
    }

    /**
     * The contact is null when no caller is loaded. Both permission flags are read from the
     * activity at call time.
     */
    fun createFavoritesPolicy(activityContext: Activity): FavoritesContactsPolicy {
        val contact = if (callerDetails != null) callerDetails!!.contact else null
        val hasPermission = PermissionChecker.checkContactsGranted(activityContext)
        val isOptOutEnabled = PermissionChecker.shouldAskForContacts(activityContext)
        return FavoritesContactsPolicy(
                contact,
                hasPermission,
                isOptOutEnabled)
    }
}
