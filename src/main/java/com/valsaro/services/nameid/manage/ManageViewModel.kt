/*
 * Holds the manage screen's preferences and account state as observable LiveData; the setters
 * assign value directly, so they must be called on the main thread.
 */
package com.valsaro.services.nameid.manage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valsaro.services.nameid.model.UserPreference
import com.valsaro.services.nameid.model.account.AccountState

class ManageViewModel : ViewModel() {
    val preferences = MutableLiveData<List<UserPreference>>()
    val accountState = MutableLiveData<AccountState>()

    fun setAccountState(accountState: AccountState) {
        this.accountState.value = accountState
    }

    fun setPreferences(items: List<UserPreference>) {
        this.preferences.value = items
    }

}
