/*
 * Exposes the user's account state to the settings screen as LiveData and runs upgrade, downgrade
 * and refresh requests through the account use cases. On construction it starts collecting the
 * observed account state in viewModelScope and posts each value into a MutableLiveData, which
 * getAccountState hands out. Each action launches a coroutine on ioDispatcher, calls one use case
 * and passes its MataResult to the caller's callback. Anything thrown is logged and reported
 * through errorCallback instead. Use cases and dispatcher default to instances built on the given
 * FeaturesRepository, so other ones can be injected.
 */
package com.valsaro.services.nameid.settings.MyAccount

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.valsaro.services.nameid.api.TmoSubscriptionCheck
import com.valsaro.services.nameid.domain.usecase.FeaturesRepository
import com.valsaro.services.nameid.domain.usecase.MataResult
import com.valsaro.services.nameid.domain.usecase.features.AccountDowngradeUseCase
import com.valsaro.services.nameid.domain.usecase.features.AccountUpgradeUseCase
import com.valsaro.services.nameid.domain.usecase.features.ObserveAccountStateUseCase
import com.valsaro.services.nameid.domain.usecase.features.RefreshAccountStateUseCase
import com.valsaro.services.nameid.model.account.AccountState
import com.valsaro.services.nameid.model.account.MataUserStatus
import com.valsaro.services.nameid.model.account.SubscriptionType
import com.valsaro.services.nameid.utility.LogUtil

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class MyAccountViewModel(
    featureRepository: FeaturesRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val observeAccountStateUseCase: ObserveAccountStateUseCase = ObserveAccountStateUseCase(featureRepository),
    private val refreshAccountStateUseCase: RefreshAccountStateUseCase = RefreshAccountStateUseCase(featureRepository),
    private val accountUpgradeUseCase: AccountUpgradeUseCase = AccountUpgradeUseCase(
        featureRepository,
        TmoSubscriptionCheck()
    ),
    private val accountDowngradeUseCase: AccountDowngradeUseCase = AccountDowngradeUseCase(featureRepository)
) : ViewModel() {

    /**
     * Written only by the init collector: the action methods never set it, so their effects reach
     * observers only through what the observe use case emits.
     */
    private val accountState = MutableLiveData<AccountState>()

    init {
        // Mirror every observed account state into the LiveData
        viewModelScope.launch {
            // Collection lasts as long as viewModelScope, which is cancelled when the ViewModel is
            // cleared.
            observeAccountStateUseCase.accountStateIn(this).collect { state ->
                accountState.postValue(state)
            }
        }
    }

    fun addPremium(context: Context, callback: (MataResult<Unit>) -> Unit, errorCallback: () -> Unit) {
        LogUtil.debug(TAG, "Adding premium")

        // Read on the calling thread before the launch, so it reflects the last state posted at
        // call time. If no state has arrived yet, value is null and trial is false.
        val trial = accountState.value is AccountState.Trial

        viewModelScope.launch(context = ioDispatcher) {
            try {
                val result = accountUpgradeUseCase.upgradeAccount(
                    context = context,
                    type = SubscriptionType.Premium,
                    isTrial = trial
                )

                // Callbacks are invoked on ioDispatcher rather than the main thread, so callers
                // that touch views have to switch threads themselves.
                callback(result)
            } catch (throwable: Throwable) {
                LogUtil.error(TAG, "addPremium: ", throwable)
                errorCallback()
            }
        }
    }

    fun addTrial(context: Context, callback: (MataResult<Unit>) -> Unit, errorCallback: () -> Unit) {
        LogUtil.debug(TAG, "Adding trial")

        viewModelScope.launch(context = ioDispatcher) {
            try {
                // No isTrial is passed here, so the use case's own default applies.
                val result = accountUpgradeUseCase.upgradeAccount(context, SubscriptionType.Trial)

                callback(result)
            } catch (throwable: Throwable) {
                LogUtil.error(TAG, "addPremium: ", throwable)
                errorCallback()
            }
        }
    }

    /**
     * Hands out the mutable instance typed as LiveData, so callers can observe but not post.
     */
    fun getAccountState(): LiveData<AccountState> = accountState

    fun refresh(
        context: Context,
        callback: (MataResult<MataUserStatus>) -> Unit,
        errorCallback: () -> Unit
    ) {
        LogUtil.debug(TAG, "Refreshing account state")

        viewModelScope.launch(context = ioDispatcher) {
            try {
                val result = refreshAccountStateUseCase.refresh(context = context)

                callback(result)
            } catch (throwable: Throwable) {
                LogUtil.error(TAG, "addPremium: ", throwable)
                errorCallback()
            }
        }
    }

    fun removePremium(callback: (MataResult<Unit>) -> Unit, errorCallback: () -> Unit) {
        LogUtil.debug(TAG, "Removing premium")

        viewModelScope.launch(context = ioDispatcher) {
            try {
                // Same downgrade call as removeTrial; nothing here distinguishes the two.
                val result = accountDowngradeUseCase.downgrade()

                callback(result)

                // Runs after the callback. If this refresh throws, errorCallback fires even though
                // callback has already received a result.
                refreshAccountStateUseCase.refresh()
            } catch (throwable: Throwable) {
                LogUtil.error(TAG, "addPremium: ", throwable)
                errorCallback()
            }
        }
    }

    fun removeTrial(callback: (MataResult<Unit>) -> Unit, errorCallback: () -> Unit) {
        LogUtil.debug(TAG, "Removing trial")

        viewModelScope.launch(context = ioDispatcher) {
            try {
                // Uses the same downgrade as removePremium, then refreshes in the same order.
                val result = accountDowngradeUseCase.downgrade()

                callback(result)

                refreshAccountStateUseCase.refresh()
            } catch (throwable: Throwable) {
                LogUtil.error(TAG, "addPremium: ", throwable)
                errorCallback()
            }
        }
    }

    companion object {
        private const val TAG = "MyAccountViewModel#"
    }
}
