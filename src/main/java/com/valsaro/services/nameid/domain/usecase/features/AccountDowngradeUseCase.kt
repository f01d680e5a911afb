/*
 * Downgrades an account by deleting the first updatable feature that includes "CMGR" from the
 * cached user status, after recording subscription-state analytics attributes. `downgrade` is the
 * suspending entry point. `downgradeFromLifecycle` runs it on the given dispatcher within the
 * lifecycle's coroutine scope and passes the outcome, or an error result on any throwable, to a
 * callback.
 */
package com.valsaro.services.nameid.domain.usecase.features

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.valsaro.services.nameid.domain.usecase.FeaturesRepository
import com.valsaro.services.nameid.domain.usecase.MataResult
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.SubscriptionHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class AccountDowngradeUseCase(
    private val featuresRepository: FeaturesRepository,
    private val dispatcher: CoroutineContext = Dispatchers.IO
) {
    /**
     * Returns null when there is no cached user status, when its feature list is null, or when no
     * feature is both updatable and includes "CMGR"; otherwise returns the first match's code.
     */
    private suspend fun findCmgrFeatureCode(): String? {
        val userStatus = featuresRepository.getCachedUserStatus() ?: return null

        return userStatus.features?.find { feature ->
            feature.updatable && feature.includedFeatures.contains("CMGR")
        }?.code
    }

    suspend fun downgrade(channelCode: String? = null): MataResult<Unit> {
        // Returns early, before any analytics attribute is set or the repository is changed, when
        // no eligible feature exists.
        val featureCode = findCmgrFeatureCode() ?: return MataResult.Error("No updatable CMGR feature found!")

        AnalyticsWrapper.getInstance().putAttribute("beacon110shouldSend", true)

        // Record the current subscription state for the beacon
        if (SubscriptionHelper.getInstance().isCurrentStateUsable && !SubscriptionHelper.getInstance().isCurrentTrial) {
            AnalyticsWrapper.getInstance().putAttribute("beacon110currentSoc", "PAID")
        } else if (SubscriptionHelper.getInstance().isCurrentStateUsable && SubscriptionHelper.getInstance().isCurrentTrial) {
            AnalyticsWrapper.getInstance().putAttribute("beacon110currentSoc", "TRIAL")
        } else {
            AnalyticsWrapper.getInstance().putAttribute("beacon110currentSoc", "NA")
        }

        val result = featuresRepository.deleteFeature(featureCode, channelCode)
        // Runs after `deleteFeature` whatever that call returned, so the preferred state is set
        // even when deletion yields an error.
        featuresRepository.setPreferredState(true)

        return result
    }

    fun downgradeFromLifecycle(
        lifecycle: Lifecycle,
        channelCode: String?,
        callback: (result: MataResult<Unit>) -> Unit
    ) {
        // The launch is cancelled with the lifecycle's scope, and the callback runs on this
        // dispatcher (`Dispatchers.IO` by default), not necessarily the main thread.
        lifecycle.coroutineScope.launch(dispatcher) {
            try {
                val downgradeResult = downgrade(channelCode)

                callback(downgradeResult)
            }
            catch (e: Throwable) {
                LogUtil.logError("AccountDowngradeUseCase", "Error downgrading account from Java: ", e)

                callback(
                    MataResult.Error("Error downgrading account from Java")
                )
            }
        }
    }

    companion object
}
