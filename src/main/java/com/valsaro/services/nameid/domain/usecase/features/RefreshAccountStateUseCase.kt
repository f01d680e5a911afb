/*
 * Refreshes the user's account status by taking the first value of the repository's user-status
 * and supported-features flows. When a Context is given, it also turns them into an account state,
 * can send a beacon, and updates the subscription for Premium or Trial states. Cancellation is
 * rethrown, and any other failure becomes an error result. Two callback wrappers run refresh on
 * the injected dispatcher: one is bound to a Lifecycle, and one runs on GlobalScope.
 */
package com.valsaro.services.nameid.domain.usecase.features

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.valsaro.services.nameid.analytics.Beacon126Builder
import com.valsaro.services.nameid.api.TmoSubscriptionCheck
import com.valsaro.services.nameid.domain.usecase.FeaturesRepository
import com.valsaro.services.nameid.domain.usecase.MataResult
import com.valsaro.services.nameid.model.account.AccountState
import com.valsaro.services.nameid.model.account.MataUserStatus
import com.valsaro.services.nameid.model.account.PendingStatus
import com.valsaro.services.nameid.utility.SubscriptionHelper
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.future.future
import kotlinx.coroutines.launch

class RefreshAccountStateUseCase(
    private val featuresRepository: FeaturesRepository,
    private val tmoSubscriptionCheck: TmoSubscriptionCheck = TmoSubscriptionCheck(),
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default
) {

    /**
     * @param context - when present, the resulting account state is applied to the subscription.
     */
    suspend fun refresh(
        requestId: String = UUID.randomUUID().toString(),
        trackBeacon: Boolean = true,
        context: Context? = null
    ): MataResult<MataUserStatus> {
        return try {
            // Without a context, the status is requested with PendingStatus.Pending; with one, the
            // repository's default for that argument applies.
            val userStatusResponse = if (context != null) {
                featuresRepository.getUserStatusFlow(requestId, trackBeacon).first()
            } else {
                featuresRepository.getUserStatusFlow(requestId, trackBeacon, PendingStatus.Pending).first()
            }
            val configResponse = featuresRepository.getSupportedFeatures(trackBeacon).first()
            val updateDate = featuresRepository.getLastUpdated()

            if (context != null) {
                // The !! throws if no last-updated value exists, and the catch below turns that
                // into an Error result.
                val accountState = userStatusResponse.toAccountState(configResponse, updateDate!!)
                if (trackBeacon) {
                    Beacon126Builder.forUuid(requestId)
                        .withAccountState(accountState)
                        .send()
                }
                // Any other account state leaves the subscription untouched.
                when(accountState) {
                    is AccountState.Premium -> {
                        // A Premium state with daysLeft of 3 is still treated as TRIAL; 0 or less
                        // becomes PREMIUM.
                        val subState = if (accountState.daysLeft > 0) {
                            SubscriptionHelper.State.TRIAL
                        } else {
                            SubscriptionHelper.State.PREMIUM
                        }
                        tmoSubscriptionCheck.updateSubscription(context, subState, forceRefresh = true, caller = true, checkMata = true)
                    }
                    is AccountState.Trial -> {
                        tmoSubscriptionCheck.updateSubscription(context, SubscriptionHelper.State.TRIAL, forceRefresh = true, caller = true, checkMata = true)
                    }
                    else -> {
                        //do nothing
                    }
                }
            }

            // Success carries the raw user status, not the derived account state.
            MataResult.Success(userStatusResponse)
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation working, since the Throwable catch would
            // otherwise swallow it.
            throw e
        } catch (t: Throwable) {
            // any other failure is reported as an error result
            MataResult.Error("Account refresh has failed!")
        }
    }

    fun refreshWithLifecycle(lifecycle: Lifecycle, callback: (MataResult<MataUserStatus>) -> Unit) {
        // The job is cancelled when the lifecycle is destroyed, so the callback may never run;
        // refresh uses its defaults, so no subscription update happens.
        lifecycle.coroutineScope.launch(dispatcher) {
            callback(refresh())
        }
    }

    fun refreshAsync(callback: (MataResult<MataUserStatus>) -> Unit) {
        // The future is tied to no lifecycle and is discarded.
        GlobalScope.future(dispatcher) {
            callback(refresh())
        }
    }
}
