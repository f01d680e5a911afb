package com.valsaro.services.nameid.domain.usecase.features

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.valsaro.services.nameid.domain.usecase.FeaturesRepository
import com.valsaro.services.nameid.model.account.AccountInfo
import com.valsaro.services.nameid.model.account.AccountState
import com.valsaro.services.nameid.model.account.CustomerType
import com.valsaro.services.nameid.utility.LogUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Use case for observing account state changes from both user status and feature repositories.
 *
 * This use case combines the data from [FeaturesRepository.getUserStatusFlow] and
 * [FeaturesRepository.getSupportedFeatures] to create a reactive [AccountState] stream.
 * The resulting flow automatically emits new values when either underlying data source changes.
 *
 * ## Reactive Data Flow
 * 1. User status changes trigger new emissions from the user status flow
 * 2. Feature updates trigger new emissions from the features flow
 * 3. Both changes are combined into a new [AccountState] emission
 * 4. Collectors receive the updated state reactively
 *
 * @property featuresRepository Repository providing user status and feature data
 * @property dispatcher Coroutine dispatcher for async operations (defaults to Dispatchers.Default)
 */
class ObserveAccountStateUseCase(
    private val featuresRepository: FeaturesRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default
) {

    /**
     * Companion object containing factory methods and utilities.
     */
    companion object {
        private val TAG: String = "ObserveAccountStateUseCase#"

        /**
         * Creates a default [AccountState.Basic] as a fallback when data is unavailable.
         *
         * This is used as the initial state when the cached user status, the cached features
         * or the last-updated date is not available.
         *
         * @return A default [AccountState.Basic] instance
         */
        fun createDefaultState(): AccountState = AccountState.Basic(
            info = AccountInfo(
                lastUpdated = null,
                customerType = CustomerType.Postpaid
            ),
            canAddTrial = true,
            canAddPremium = true,
        )
    }

    /**
     * Observes the account state using the provided lifecycle.
     *
     * This is a convenience overload that extracts the CoroutineScope from the lifecycle.
     * The flow will automatically be tied to the lifecycle's coroutine scope.
     *
     * @param lifecycle The lifecycle to tie the flow to
     * @return A [StateFlow] emitting [AccountState] updates
     */
    fun observe(lifecycle: Lifecycle): StateFlow<AccountState> =
        accountStateIn(lifecycle.coroutineScope)

    /**
     * Observes the account state and invokes a callback on each emission.
     *
     * The callback is invoked on the main thread via [withContext], making it safe to update UI directly.
     *
     * ## Lifecycle Awareness
     * The callback will be canceled when the [coroutineScope] is canceled (typically when the lifecycle is
     * destroyed).
     *
     * ## UI Updates
     * The callback is executed on the main thread, allowing direct UI updates without additional thread
     * switching.
     *
     * @param callback Callback invoked with each new [AccountState]
     * @return A [StateFlow] emitting [AccountState] updates
     */
    fun observeWithCallback(
        lifecycle: Lifecycle,
        callback: (AccountState) -> Unit
    ): StateFlow<AccountState> {
        val scope = lifecycle.coroutineScope
        val flow = observe(lifecycle)
        // Collection runs on the injected dispatcher, and each callback is switched to Main. A
        // StateFlow delivers its current value first, so the callback runs immediately with the
        // initial state. Values emitted while a callback is still running may be skipped.
        scope.launch(dispatcher) {
            flow.collect { state ->
                withContext(Dispatchers.Main) { callback.invoke(state) }
            }
        }
        // The same shared flow that feeds the callback is returned, so extra collectors do not
        // start a second upstream.
        return flow
    }

    /**
     * Creates a [StateFlow] that combines user status and feature data into [AccountState].
     *
     * This function performs the following steps:
     * 1. Subscribes to user status changes from [FeaturesRepository.getUserStatusFlow]
     * 2. Subscribes to feature changes from [FeaturesRepository.getSupportedFeatures]
     * 3. Combines both flows into [AccountState] using [toAccountState]
     * 4. Logs an error that ends the combined flow
     * 5. Returns a stateful flow that caches the most recent value
     *
     * ## Initial State
     * The flow starts with an [AccountState] built synchronously from cached data,
     * ensuring it always has a non-null initial value.
     *
     * ## Error Handling
     * If the cached user status, features or last-updated date is unavailable, the default state
     * is used as the initial value.
     *
     * @param scope The coroutine scope to tie the flow to
     * @return A [StateFlow] shared in [scope], started eagerly for [GlobalScope] and while subscribed otherwise
     */
    fun accountStateIn(scope: CoroutineScope): StateFlow<AccountState> {
        val userStatus = featuresRepository.getUserStatusFlow(forceRefresh = false)
        val features = featuresRepository.getSupportedFeatures(false)
        // Replaced below only when every cached value is available.
        var initialState = createDefaultState()
        // Blocks the calling thread until the three cached reads return, so the StateFlow starts
        // from cached data rather than always from the default state.
        runBlocking {
            val currentStatus = featuresRepository.getCachedUserStatus()
            val currentFeatures = featuresRepository.getCachedFeatures()
            val currentLastUpdated = featuresRepository.getLastUpdated()
            // All three cached values must be present; if any is null, the default postpaid Basic
            // state stays as the initial value.
            if (currentStatus != null && currentFeatures != null && currentLastUpdated != null) {
                initialState = currentStatus.toAccountState(currentFeatures, currentLastUpdated)
            }
        }

        // GlobalScope is never cancelled, so sharing starts at once. In other scopes, the upstream
        // stays active for 5000 ms after the last collector leaves, so short gaps between
        // collectors do not restart the repository flows.
        return with(scope) {
            // Emits only after both flows have emitted at least once, then again whenever either
            // one emits. The last-updated value is read again on every emission; if it is null,
            // the NullPointerException reaches the catch below, and the StateFlow keeps its last
            // value.
            userStatus.combine(features) { uStatus, uFeatures ->
                uStatus.toAccountState(uFeatures, featuresRepository.getLastUpdated()!!)
            }.catch { e ->
                LogUtil.debug(TAG, "StateFlow no longer emitting values: $e")
            }.stateIn(
                scope,
                started =
                    if (scope == GlobalScope)
                        SharingStarted.Eagerly
                    else SharingStarted.WhileSubscribed(5000),
                initialValue = initialState
            )
        }
    }
}
