/*
 * Models an account as one of three sealed subclasses, each carrying the shared AccountInfo plus
 * what can be added or removed in that state, so a when over it can be exhaustive.
 */
package com.valsaro.services.nameid.model.account

sealed class AccountState(val info: AccountInfo) {
    class Basic(info: AccountInfo, val canAddTrial: Boolean, val canAddPremium: Boolean) : AccountState(info)
    /**
     * Trial and Premium default to unbundled and Nonpending when those arguments are omitted.
     */
    class Trial(
            info: AccountInfo,
            val daysLeft: Int,
            val canRemoveTrial: Boolean,
            val canAddPremium: Boolean,
            val isBundled: Boolean = false,
            val pendingStatus: PendingStatus = PendingStatus.Nonpending) : AccountState(info)

    class Premium(
            info: AccountInfo,
            val daysLeft: Int,
            val canRemovePremium: Boolean,
            val isBundled: Boolean = false,
            val pendingStatus: PendingStatus = PendingStatus.Nonpending) : AccountState(info)
}
