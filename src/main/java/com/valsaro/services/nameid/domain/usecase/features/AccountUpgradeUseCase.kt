/*
 * Upgrades the user's subscription by finding a matching feature code in the cached feature list,
 * recording analytics about the current plan, and asking the repository to put that feature. On
 * success it sends an event, forces reloads of the user status and supported features, then
 * updates the subscription check with a state chosen from the subscription type and trial flag.
 * upgradeAccount is the suspending core. The two launch methods run it in a lifecycle-bound
 * coroutine and deliver its result through a callback on the main thread, turning any thrown error
 * into an error result.
 */
package com.valsaro.services.nameid.domain.usecase.features

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.valsaro.services.nameid.api.TmoSubscriptionCheck
import com.valsaro.services.nameid.domain.usecase.FeaturesRepository
import com.valsaro.services.nameid.domain.usecase.MataResult
import com.valsaro.services.nameid.model.account.PendingStatus
import com.valsaro.services.nameid.model.account.SubscriptionType
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.EventManager
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.SubscriptionHelper
import com.valsaro.services.nameid.utility.SubscriptionHelper.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlin.coroutines.CoroutineContext

class AccountUpgradeUseCase(
    private val featuresRepository: FeaturesRepository,
    private val tmoSubscriptionCheck: TmoSubscriptionCheck,
    private val dispatcher: CoroutineContext = Dispatchers.IO,
) {
    /**
     * Returns the code of the first cached feature whose included features contain "CMGR" and
     * whose supported types contain the given type's value; it returns null when the cache, its
     * feature list or a match is missing.
     */
    private suspend fun getCmgrFeatureCode(type: SubscriptionType): String? {
        val supportedFeatures = featuresRepository.getCachedFeatures()?.features
        val supportedFeature = supportedFeatures?.firstOrNull {
            it.includedFeatures.contains("CMGR") &&
                    it.supportedSubscriptionTypes.contains(type.value)
        }
        return supportedFeature?.code
    }

    suspend fun upgradeAccount(
        context: Context,
        type: SubscriptionType,
        isTrial: Boolean = false,
        extra: String? = null
    ): MataResult<Unit> {
        val code = getCmgrFeatureCode(type)
        LogUtil.debug(TAG, "Upgrading account with feature code: $code & type: $type")
        // A null code ends the upgrade before any analytics value is set or any repository write
        // happens.
        if (code == null) {
            return MataResult.Error(systemMessage = "Local: no supported feature to remove.")
        }
        val analyticsWrapper = AnalyticsWrapper.getInstance()
        analyticsWrapper.setValue("beacon110shouldSend", true)
        // Sets the current plan for analytics: usable and not trial gives PAID, usable and trial
        // gives TRIAL, and anything unusable gives NA.
        if (SubscriptionHelper.getInstance().isCurrentStateUsable && !SubscriptionHelper.getInstance().isCurrentTrial) {
            analyticsWrapper.setValue("beacon110currentSoc", "PAID")
        } else if (SubscriptionHelper.getInstance().isCurrentStateUsable && SubscriptionHelper.getInstance().isCurrentTrial) {
            analyticsWrapper.setValue("beacon110currentSoc", "TRIAL")
        } else {
            analyticsWrapper.setValue("beacon110currentSoc", "NA")
        }
        // A failed result is returned as it is, and a successful one is returned unchanged only if
        // every follow-up step below completes.
        val result = featuresRepository.putFeature(code, type.value, extra)

        if (result.isSuccessful()) {
            // If the event, either reload or the subscription update throws, the success is
            // replaced with an error result, even though putFeature already succeeded.
            try {
                EventManager.sendEvent(context, "Subscription_Successful")
                // The flows go on watching the cache; first() is each reloaded value, so both
                // reloads finish before the subscription state is updated below.
                featuresRepository.getUserStatusFlow(
                    forceRefresh = true,
                    pendingStatus = PendingStatus.Pending
                ).first()
                featuresRepository.getSupportedFeatures(
                    forceRefresh = true
                ).first()
                // Premium maps to TRIAL when isTrial is set and to PREMIUM otherwise, Trial always
                // maps to TRIAL, and any other type leaves the subscription check untouched.
                when (type) {
                    SubscriptionType.Premium -> {
                        tmoSubscriptionCheck.updateSubscription(
                            context,
                            if (isTrial) State.TRIAL else State.PREMIUM,
                            true,
                            true,
                            true
                        )
                    }

                    SubscriptionType.Trial -> {
                        tmoSubscriptionCheck.updateSubscription(
                            context,
                            State.TRIAL,
                            true,
                            true,
                            true
                        )
                    }

                    else -> {

                    }
                }

            } catch (e: Throwable) {
                return MataResult.Error("Account refresh or subscription check has failed!")
            }
        }
        return result
    }

    fun launchUpgrade(
        lifecycle: Lifecycle,
        context: Context,
        type: SubscriptionType,
        isTrial: Boolean,
        extra: String?,
        callback: (MataResult<Unit>) -> Unit
    ) {
        // The coroutine starts on the given dispatcher but switches straight to Main, so
        // upgradeAccount begins there and the callback always runs on the main thread. A throw
        // from upgradeAccount is logged and passed to the callback as an error result instead of
        // reaching the lifecycle scope.
        lifecycle.coroutineScope.launch(dispatcher) {
            withContext(Dispatchers.Main) {
                try {
                    callback(upgradeAccount(context, type, isTrial, extra))
                } catch (exception: Throwable) {
                    LogUtil.error(TAG, "Error upgrading account from Java: ", exception)
                    callback(MataResult.Error("Error upgrading account from Java"))
                }

            }
        }
    }

    /**
     * Behaves like launchUpgrade, but extra keeps its null default.
     */
    fun launchUpgradeNoExtra(
        lifecycle: Lifecycle,
        context: Context,
        type: SubscriptionType,
        isTrial: Boolean,
        callback: (MataResult<Unit>) -> Unit
    ) {
        lifecycle.coroutineScope.launch(dispatcher) {
            withContext(Dispatchers.Main) {
                try {
                    callback(upgradeAccount(context, type, isTrial))
                } catch (exception: Throwable) {
                    LogUtil.error(TAG, "Error upgrading account from Java: ", exception)
                    callback(MataResult.Error("Error upgrading account from Java"))
                }
            }
        }
    }

    companion object {
        private const val TAG = "AccountUpgradeUseCase#"
    }
}
