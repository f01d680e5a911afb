package com.valsaro.services.nameid.domain.usecase.features

import com.zaltevo.focore.remote_neotron.model.mata.MataFeature
import com.zaltevo.focore.remote_neotron.model.mata.SupportedMataFeature
import com.valsaro.services.nameid.domain.usecase.FeaturesRepository
import com.valsaro.services.nameid.domain.usecase.MataResult
import com.valsaro.services.nameid.model.account.ScamShieldFeature
import com.valsaro.services.nameid.model.account.SubscriptionType
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.OnOffState
import kotlinx.coroutines.flow.first

class CallerIdUseCase(
        private val featuresRepository: FeaturesRepository
) {

    enum class CallerIdLocation private constructor(value: String) {
        OOBE("OOBE"),
        SETTINGS("SETTINGS"),
        ERROR("ERROR");
    }

    /**
     * Only a user status feature that is marked updatable and includes caller id qualifies. The
     * result is null when no user status is cached.
     */
    private fun findUpdatableFeature(): MataFeature? = featuresRepository.getCachedUserStatus()?.features?.find {
        it.updatable && it.includedFeatures.contains(ScamShieldFeature.CallerID.featureCode)
    }

    /**
     * This is the fallback: a supported feature that offers the free subscription type and
     * includes caller id.
     */
    private fun findSupportedFreeFeature(): SupportedMataFeature?
            = featuresRepository.getCachedFeatures()?.features?.find { feature ->
        feature.supportedSubscriptionTypes.contains(SubscriptionType.Free.value) && feature.includedFeatures.contains(ScamShieldFeature.CallerID.featureCode)
    }

    /**
     * Turns caller id on or off according to [state].
     * Turning on sets the caller id MATA feature to the free subscription type, turning off deletes it.
     * Afterwards the user status and the supported features are refreshed.
     * @return MataResult.Error if caller id could not be updated or the refresh failed.
     */
    suspend fun updateCallerId(state: OnOffState, location: CallerIdLocation): MataResult<Unit> {

        val featureToUpdate: MataFeature? = findUpdatableFeature()

        // find free user feature if no other editable feature is found
        val supportedFreeFeature = if (featureToUpdate != null) null else findSupportedFreeFeature()
        LogUtil.debug("CallerIdUseCase#", "Updating caller id to ${state::class.java.simpleName}")
        AnalyticsWrapper.getInstance().trackEvent("BEACON_122_LOCATION", location.toString())
        // With neither feature found, nothing is sent and no refresh runs.
        if (featureToUpdate != null || supportedFreeFeature != null) {
            // The user status feature takes precedence. The !! holds because the check above
            // guarantees one of the two is non-null.
            val feature = featureToUpdate?.code ?: supportedFreeFeature!!.code
            val butNotHider = SubscriptionType.Free.value
            val result = if (state.isOn()) {
                // Turning on always requests the free subscription type, even when the feature
                // came from the user status.
                featuresRepository.putFeature(feature, butNotHider)
            } else {
                featuresRepository.deleteFeature(feature)
            }
            // The put or delete result is returned only after both refreshes complete. A throw
            // from either refresh replaces it with an error.
            try {
                val accountRefresh = featuresRepository.getUserStatusFlow(forceRefresh = true)
                // The flow goes on watching the cache; first() is the refreshed value. Flow errors
                // surface here.
                accountRefresh.first()
            } catch (t: Throwable) {
                return MataResult.Error("Account refresh has failed!")
            }
            // refresh current Neotron features when caller id state has changed
            try {
                // This runs only after the user status refresh succeeded.
                val featureUpdate = featuresRepository.getSupportedFeatures(forceRefresh = true)
                featureUpdate.first()
            } catch (t: Throwable) {
                return MataResult.Error("Account refresh has failed!")
            }

            return result
        } else {
            return MataResult.Error("Local: caller id is not updatable.")
        }
    }
}
