package com.valsaro.services.nameid.ui.featurebadge

import kotlinx.coroutines.flow.StateFlow

/**
 * Badge counts are offered both as a one-off snapshot and as a StateFlow that emits when they
 * change.
 */
interface FeatureBadgeRepo {
    /**
     * return a [FeatureBadgeInfo] object
     * that includes all badge counts for the App
     */
    fun getBadgeInfo(): FeatureBadgeInfo

    /**
     * Marks VBC as shown
     */
    fun markVbcShown()

    /**
     * returns an [StateFlow] object
     * that provides and notifies when [FeatureBadgeInfo] has changed
     */
    fun observeBadgeInfo(): StateFlow<FeatureBadgeInfo>
}
