/*
 * Stores a pending status in the features repository, either by suspending or fire-and-forget on
 * the given dispatcher with a completion callback.
 */
package com.valsaro.services.nameid.domain.usecase.features

import com.valsaro.services.nameid.domain.usecase.FeaturesRepository
import com.valsaro.services.nameid.model.account.PendingStatus
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class UpdateAccountPendingUseCase (
    private val featuresRepository: FeaturesRepository,
    private val dispatcher: CoroutineContext
) {

    suspend fun updatePendingStatus(status: PendingStatus) {
        featuresRepository.setPendingStatus(status)
    }

    fun updatePendingStatusAsync(newPendingStatus: PendingStatus, callback: () -> Unit) {
        // The callback runs on the dispatcher only after setPendingStatus returns, and not at all
        // if it throws; GlobalScope ties the job to no caller.
        GlobalScope.launch(dispatcher) {
            updatePendingStatus(newPendingStatus)
            callback()
        }
    }
}
