/*
 * Turns an on/off request into adding or removing the account feature whose includedFeatures lists
 * SCAMBLOCK. The feature is looked up first in the cached user status, then in the cached
 * supported features, and an error is returned if neither has it. Each put or delete is followed
 * by forced refreshes of user status and then supported features, awaiting one value from each.
 * The repository's result is returned unless a refresh throws.
 */
package com.valsaro.services.nameid.domain.usecase.features

import com.zaltevo.focore.remote_neotron.model.mata.MataFeature
import com.zaltevo.focore.remote_neotron.model.mata.SupportedMataFeature
import com.valsaro.services.nameid.domain.usecase.FeaturesRepository
import com.valsaro.services.nameid.domain.usecase.MataResult
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.OnOffState
import kotlinx.coroutines.flow.first

class ScamBlockUseCase(private val featuresRepository: FeaturesRepository) {

    /**
     * Searches the cached supported features for the first entry listing SCAMBLOCK; null when the
     * cache is null or nothing matches.
     */
    private fun getSupportedScamBlockFeature(): SupportedMataFeature? {
        return featuresRepository.getCachedFeatures()?.features?.find { it.includedFeatures.contains("SCAMBLOCK") }
    }

    /**
     * Same search against the cached user status, whose entries carry the updatable flag and
     * current subscriptionType.
     */
    private fun getScamBlockFeature(): MataFeature? {
        return featuresRepository.getCachedUserStatus()?.features?.find { it.includedFeatures.contains("SCAMBLOCK") }
    }

    /**
     * On comes from isOn(); any other state deletes the feature by its code.
     */
    suspend fun updateScamBlock(state: OnOffState): MataResult<Unit> {
        val scamBlockFeature = getScamBlockFeature()
        LogUtil.debug("ScamBlockUseCase#", "Updating scam block to ${state::class.java.simpleName}")
        scamBlockFeature?.let {
            // A feature the account already has but that is not updatable returns before any
            // repository call.
            if (!it.updatable) {
                return MataResult.Error("Local: scam block is not updatable")
            }
            return if (state.isOn()) {
                // apply keeps putFeature's result as the return value; the refresh block runs
                // whatever that result is.
                featuresRepository.putFeature(it.code, it.subscriptionType).apply {
                    try {
                        // The flows go on watching the cache; first() is the refreshed value,
                        // so both refreshes finish before the result is returned.
                        featuresRepository.getUserStatusFlow(forceRefresh = true).first()
                        featuresRepository.getSupportedFeatures(forceRefresh = true).first()
                    } catch (t: Throwable) {
                        // A throw from either refresh replaces the repository result with this
                        // error, and a throw from the first skips the second.
                        return MataResult.Error("Account refresh has failed!")
                    }
                }
            } else {
                featuresRepository.deleteFeature(it.code).apply {
                    try {
                        featuresRepository.getUserStatusFlow(forceRefresh = true).first()
                        featuresRepository.getSupportedFeatures(forceRefresh = true).first()
                    } catch (t: Throwable) {
                        return MataResult.Error("Account refresh has failed!")
                    }
                }
            }
        }?: run {
            // Not on the account yet: fall back to the supported feature list
            getSupportedScamBlockFeature()?.let {
                return if(state.isOn()) {
                    // first() throws NoSuchElementException if supportedSubscriptionTypes is
                    // empty.
                    featuresRepository.putFeature(it.code, it.supportedSubscriptionTypes.first()).apply {
                        try {
                            featuresRepository.getUserStatusFlow(forceRefresh = true).first()
                            featuresRepository.getSupportedFeatures(forceRefresh = true).first()
                        } catch (t: Throwable) {
                            return MataResult.Error("Account refresh has failed!")
                        }                    }
                } else {
                    featuresRepository.deleteFeature(it.code).apply {
                        try {
                            featuresRepository.getUserStatusFlow(forceRefresh = true).first()
                            featuresRepository.getSupportedFeatures(forceRefresh = true).first()
                        } catch (t: Throwable) {
                            return MataResult.Error("Account refresh has failed!")
                        }
                    }
                }
            }?: return MataResult.Error("Local: scam block is not updatable.")
        }
    }
}
