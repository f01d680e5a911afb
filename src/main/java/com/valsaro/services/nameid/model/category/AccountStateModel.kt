/*
 * Fans out account state from a shared StateFlow to a set of listeners. The first subscribe
 * creates the flow and collects it in scope, pushing every value to all listeners. Later
 * subscribers get the current value at once instead. scope must be assigned before the first
 * subscribe, or the lateinit access throws.
 */
package com.valsaro.services.nameid.model.category

import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.domain.usecase.features.ObserveAccountStateUseCase
import com.valsaro.services.nameid.model.account.AccountState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class AccountStateModel() {
    val listeners: MutableSet<AccountStateListener> = mutableSetOf()
    private val observeAccountStateUseCase = ObserveAccountStateUseCase(MainApplication.getFeaturesRepository())

    lateinit var scope: CoroutineScope
    lateinit var accountStateFlow: StateFlow<AccountState>

    /**
     * Throws until the first subscribe has created the flow.
     */
    val state get() = accountStateFlow.value

    internal fun updateAll(accountState: AccountState) {
        listeners.forEach { it.onAccountStateUpdate(accountState) }
    }

    @InternalCoroutinesApi
    fun subscribe(listener: AccountStateListener) {
        listeners.add(listener)
        if (! this::accountStateFlow.isInitialized)
            with(observeAccountStateUseCase) {
                accountStateFlow = accountStateIn(scope)
                scope.launch { accountStateFlow.collect { updateAll(it) } }
            }
        else {
            listener.onAccountStateUpdate(state)
        }
    }

    fun unsubscribe(listener: AccountStateListener) {
        listeners.remove(listener)
    }
}
