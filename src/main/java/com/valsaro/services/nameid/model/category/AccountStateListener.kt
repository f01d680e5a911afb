package com.valsaro.services.nameid.model.category

import com.valsaro.services.nameid.model.account.AccountState

/**
 * Told by AccountStateModel of each account state.
 */
interface AccountStateListener {
    fun onAccountStateUpdate(accountState: AccountState)
}
