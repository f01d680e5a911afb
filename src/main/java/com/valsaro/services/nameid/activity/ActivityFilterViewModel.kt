/*
 * Turns the call activity model's updates into LiveData for one call type. Each update is filtered
 * to that type, stripped of entries marked for deletion and sorted newest first, and an
 * empty-state flag is derived from the result. Account state updates are forwarded to their own
 * LiveData. The view model registers as a listener on both models when it is built, and
 * unregisters in onCleared, which also drops pending caller lookups. Loading, refreshing, deleting
 * and call log updates pass straight to the activity model, while caller setting changes go
 * through the user preference use case.
 */
package com.valsaro.services.nameid.activity

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceStatus
import com.valsaro.services.nameid.domain.usecase.pnb.UpdateUserPreferenceUseCase
import com.valsaro.services.nameid.model.Caller
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.model.account.AccountState
import com.valsaro.services.nameid.model.activity.ActivityItem
import com.valsaro.services.nameid.model.activity.CallActivity
import com.valsaro.services.nameid.model.activity.CallActivityModel
import com.valsaro.services.nameid.model.activity.CallType
import com.valsaro.services.nameid.model.activity.CallerSettingModel
import com.valsaro.services.nameid.model.category.AccountStateListener
import com.valsaro.services.nameid.model.category.AccountStateModel
import com.valsaro.services.nameid.repository.neotron.NeotronRepositoryImpl
import com.valsaro.services.nameid.ui.search.NameIDSearchModel
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.LookupAnalytics
import com.valsaro.services.nameid.utility.SubscriptionHelper
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.InternalCoroutinesApi
import retrofit2.Response

@InternalCoroutinesApi
class ActivityFilterViewModel
constructor(
    private val callType: CallType = CallType.ALL,
    private val model: CallActivityModel = CallActivityModel(),
    private val callerSettingModel: CallerSettingModel = CallerSettingModel(),
    private val searchModel: NameIDSearchModel = NameIDSearchModel(),
    private val accountStateModel: AccountStateModel = AccountStateModel(),
    private val lookupAnalytics: LookupAnalytics = LookupAnalytics(1),
    private val updateUserPreferenceUseCase: UpdateUserPreferenceUseCase =
        UpdateUserPreferenceUseCase(
            NeotronRepositoryImpl.getGlobalInstance(),
            SubscriptionHelper.getGlobalInstance(),
            AnalyticsWrapper.getGlobalInstance()
        )
) : ViewModel(), CallActivityModel.CallActivityListener, AccountStateListener {
    // The call type is part of the tag so that logs from different filters can be told apart, e.g.
    // "ActFilterVM#ALL#".
    private val tag = "ActFilterVM#${callType.name}#"
    val callActivitiesLiveData = MutableLiveData<List<CallActivity>>()
    val emptyStateLiveData = MutableLiveData<Boolean>()
    val accountStateLiveData = MutableLiveData<AccountState>()

    private val scope = viewModelScope
    private val lookupDisposables = CompositeDisposable()
    // Read from the activity model on each access, not cached.
    val isLoadingMore: Boolean
        get() = model.loadingMore

    // ALL keeps every entry; any other type keeps only the entries whose callType equals it
    // exactly.
    private val typeFilter: (CallActivity) -> Boolean = when (callType) {
        CallType.ALL -> ({ _ -> true })
        else -> ({ it.callType == callType })
    }

    // An entry with any deleteAfter value set is hidden from the list.
    private val deletedFilter: (CallActivity) -> Boolean = { it.deleteAfter == null }

    init {
        model.subscribe( this)
        // The scope is handed over before subscribing; viewModelScope is cancelled when this view
        // model is cleared.
        accountStateModel.scope = scope
        accountStateModel.subscribe(this)
    }

    fun getCallerSetting(activityItem: ActivityItem): CallerSetting? {
        val e164Number = activityItem.getE164Number()
        return callerSettingModel.getCallerSetting(e164Number)
    }

    fun loadMore(onSuccess: () -> Unit) {
        model.loadMoreItems(onSuccess)
    }

    // startTime is taken before the lookup so that analytics can measure from the request. If
    // lookup returns null, nothing is subscribed and callback is never called. Otherwise callback
    // runs on both success and failure, and the subscription is kept so that onCleared can dispose
    // it.
    fun lookupCaller(e164Number: String, position: Int, count: Int, callback: () -> Unit) {
        val startTime = System.currentTimeMillis()
        searchModel.lookup(e164Number)?.subscribe(
            { caller -> this.onLookupSuccess(e164Number, callback, startTime, position, count, caller) },
            { err -> this.onLookupFailure(e164Number, callback, startTime, position, count, err) }
        )?.let { lookupDisposables.add(it) }
    }

    fun refreshActivity(listener: CallActivityModel.ActivityRefreshListener, context: Context) {
        model.refreshActivity(listener, context)
    }

    fun deleteActivity(item: ActivityItem) {
        model.delete(item)
    }

    override fun onActivityUpdate(callActivity: List<CallActivity>) {
        LogUtil.debug(tag, "onActivityUpdate with ${callActivity.size} items")
        // Example: matching entries A dated 1, B dated 3 with deleteAfter set, and C dated 2 yield
        // the list C, A.
        val result = callActivity
                .filter(typeFilter)
                .filter(deletedFilter)
                .sortedByDescending { it.date }

        callActivitiesLiveData.postValue(result)
        // Unlike postValue above, setting value takes effect at once and must run on the main
        // thread, so observers may see the empty flag before the list arrives.
        emptyStateLiveData.value = result.isEmpty()
    }

    override fun onAccountStateUpdate(state: AccountState) {
        accountStateLiveData.postValue(state)
    }

    override fun onCleared() {
        LogUtil.debug(tag, "Clearing Category ViewModel.")
        model.unsubscribe(this)
        accountStateModel.unsubscribe(this)
        lookupDisposables.clear()
    }

    private fun onLookupSuccess(e164Number: String, callback: () -> Unit,
                                startTime: Long, position: Int, count: Int,
                                caller: Caller) {
        LogUtil.verbose(tag, "Got lookup for $e164Number")
        // The callback runs before analytics logging, so the caller is notified even if logging
        // throws; the failure path below keeps the same order.
        callback()
        lookupAnalytics.logLookup(caller, startTime, position, count)
    }

    private fun onLookupFailure(e164Number: String, callback: () -> Unit,
                                startTime: Long, position: Int, count: Int,
                                e: Throwable) {
        LogUtil.error(tag, "Lookup failed for $e164Number", e)
        callback()
        lookupAnalytics.logError(e, startTime, position, count)
    }

    // Either observer may be null and is passed through to the use case unchanged.
    fun updateCallerSetting(action: CallerSetting.Action, callActivity: ActivityItem, spamResponseObserver: Observer<UserPreferenceStatus>?, callObserver: Observer<Response<Void>>?) {
        val setting = CallerSetting()
        setting.action =  action.value
        setting.e164Number = callActivity.getE164Number()
        setting.preferenceId = ""

        // Uses the item's caller when it has one and otherwise builds one from the item, so
        // callerId always comes from a caller object.
        var caller = callActivity.getCaller()
        if (caller == null) caller = callActivity.buildCaller()

        setting.callerId = caller.getId()

        updateUserPreferenceUseCase.updateUserPreference(setting, spamResponseObserver, callObserver)
    }

    fun updateCallLog(context: Context) {
        model.updateCallLog(context)
    }
}
