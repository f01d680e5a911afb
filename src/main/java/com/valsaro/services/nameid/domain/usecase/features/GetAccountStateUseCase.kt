/*
 * Builds the account state from the repository's cached last-updated date, user status and
 * supported features, returning null unless all three are cached; toAccountState does the
 * conversion.
 */
package com.valsaro.services.nameid.domain.usecase.features

import com.valsaro.services.nameid.domain.usecase.FeaturesRepository
import com.valsaro.services.nameid.model.account.AccountState

class GetAccountStateUseCase(private val featuresRepository: FeaturesRepository) {

    fun getAccountState(): AccountState? {
        val date = featuresRepository.getLastUpdated()
        val userStatus = featuresRepository.getCachedUserStatus()
        val supportedFeatureResponse = featuresRepository.getCachedFeatures()
        return if (date != null && userStatus != null && supportedFeatureResponse != null) {
            userStatus.toAccountState(supportedFeatureResponse, date)
        } else null
    }

}
