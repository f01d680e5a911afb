/*
 * Refreshes the user's account status for the startup flow and returns it as an RxJava Single
 * built from a coroutine, reporting analytics on success. getCurrentUserStatus only returns the
 * repository's cached status and triggers no refresh.
 */
package com.valsaro.services.nameid.startupflow

import androidx.lifecycle.ViewModel
import com.valsaro.services.nameid.domain.usecase.FeaturesRepository
import com.valsaro.services.nameid.domain.usecase.MataResult
import com.valsaro.services.nameid.domain.usecase.features.RefreshAccountStateUseCase
import com.valsaro.services.nameid.model.account.MataUserStatus
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.BuildUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.rx2.rxSingle

class AuthViewModel(
    private val featureRepository: FeaturesRepository,
    private val refreshUseCase: RefreshAccountStateUseCase = RefreshAccountStateUseCase(featureRepository),
    private val analyticsWrapper: AnalyticsWrapper = AnalyticsWrapper.getGlobalInstance()
) : ViewModel() {

    fun getCurrentUserStatus(): MataUserStatus? = featureRepository.getCachedUserStatus()

    /**
     * rxSingle is cold, so each subscription runs refresh on the given dispatcher again and tracks
     * analytics again.
     */
    @ExperimentalCoroutinesApi
    fun getUserStatus(uuid: String, dispatcher: CoroutineDispatcher): Single<MataUserStatus> = rxSingle(dispatcher) {
        when (val result = refreshUseCase.refresh(uuid)) {
            is MataResult.Success -> {
                val customerType = result.data.customerType
                val customerStatus = result.data.customerStatus
                val pah = result.data.isPAH
                // The value is 1 when the build is supported and 2 otherwise.
                val numberUpsell = if(BuildUtils().isSupported()) 1 else 2
                analyticsWrapper.trackUserStatus(numberUpsell, customerType, customerStatus, pah)

                // The data is returned only after tracking, so an exception from trackUserStatus
                // fails the Single.
                return@rxSingle result.data
            }
            is MataResult.Error -> throw RuntimeException("Error while refreshing User Status: ${result.systemMessage}")
        }
    }
        .observeOn(AndroidSchedulers.mainThread())      // deliver the result on the main thread
}
