/*
 * Prepares a batch of user preferences and hands the whole list to the repository in a single
 * update call. Each entry is first stamped with the subscription helper's current pending flag. A
 * batch of two or more also has every entry forced to state 2. Anything thrown while preparing or
 * sending becomes Result(false).
 */
package com.valsaro.services.nameid.domain.usecase.pnb

import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceStatus
import com.valsaro.services.nameid.domain.usecase.NeotronRepository
import com.valsaro.services.nameid.domain.usecase.Result
import com.valsaro.services.nameid.model.UserPreference
import com.valsaro.services.nameid.repository.neotron.NeotronRepositoryImpl
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.SubscriptionHelper
import io.reactivex.Observer

class AddMultipleUserPreferenceUseCase(
    private val neotronRepository: NeotronRepository = NeotronRepositoryImpl.getGlobalInstance(),
    private val subscriptionHelper: SubscriptionHelper = SubscriptionHelper.getGlobalInstance()
) {

    private val logTag = "AddMultipleUserPreferenceUseCase#"

    fun addMultipleUserPreferences(
        newSettings: List<UserPreference>, 
        observer: Observer<UserPreferenceStatus>?
    ): Result<Unit> {
        val methodTag = "${logTag}execute"

        try {
            // more than one preference at once: every entry gets state 2
            val isSpamList = newSettings.size > 1
            for (userPref in newSettings) {
                // The pending flag is read from the helper again for each entry rather than once
                // for the batch.
                userPref.setPending(subscriptionHelper.isCurrentPending())
                // For example, a one-entry list keeps its own state, while a three-entry list has
                // all three set to 2.
                if (isSpamList) {
                    userPref.setState(2)
                }
            }
            // The entries were changed in place, so the caller's objects now carry the new pending
            // and state values. The observer, which may be null, is passed through unchanged.
            neotronRepository.updatePreferences(newSettings, observer)
            // Success here means only that no exception was thrown up to this point.
            return Result(true, Unit)
        } catch (throwable: Throwable) {
            LogUtil.error(methodTag, "Updating caller setting failed with error", throwable)
            return Result(false, Unit)
        }
    }
}
