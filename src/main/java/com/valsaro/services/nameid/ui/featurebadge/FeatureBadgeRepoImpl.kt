package com.valsaro.services.nameid.ui.featurebadge

import com.valsaro.services.nameid.utility.PreferenceUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class FeatureBadgeRepoImpl(
    private val preferenceUtils: PreferenceUtils =
        PreferenceUtils.getGlobalinstance()
) : FeatureBadgeRepo {

    /**
     * Holds an all-zero FeatureBadgeInfo until the first refresh. Every public method refreshes
     * before it reads.
     */
    private val badgeInfoState: MutableStateFlow<FeatureBadgeInfo> =
        MutableStateFlow(FeatureBadgeInfo())

    /**
     * compute a new VBC Count value
     * based on if the user has seen the VBC
     * feature already
     */
    private fun computeVbcBadgeCount(): Int {
        // This key must match the one written in markVbcShown. With the false default, a missing
        // preference yields a badge count of 1.
        val vbcShownAlready: Boolean = preferenceUtils.getBoolean(
            "PREF_HAS_SHOWN_VBC", false
        )

        return if (vbcShownAlready) {
            0
        } else {
            1
        }
    }

    override fun getBadgeInfo(): FeatureBadgeInfo {
        refreshBadgeInfo()
        return badgeInfoState.value
    }

    override fun markVbcShown() {
        // The flag is written before refreshing so the recomputed VBC count reads true and drops
        // to 0.
        preferenceUtils.putBoolean("PREF_HAS_SHOWN_VBC", true)
        refreshBadgeInfo()
    }

    /**
     * Refreshing first means collectors start from the stored preference rather than the all-zero
     * initial value.
     */
    override fun observeBadgeInfo(): StateFlow<FeatureBadgeInfo> {
        refreshBadgeInfo()
        return badgeInfoState
    }

    /**
     * Based on current "state" of the Application
     * Compute a new Set of SubSections -> BadgeCounts
     * and then post that out to the badgeInfoState MutableStateFlow
     */
    fun refreshBadgeInfo() {
        // For each feature, determine the badge count
        badgeInfoState.value = FeatureBadgeInfo(
            subsectionBadgeCount = mapOf(
                FeatureBadgeInfo.SubSection.VBC to computeVbcBadgeCount()
            )
        )
    }
}
