/*
 * Maps feature code strings to scam shield features.
 */
package com.valsaro.services.nameid.model.account

enum class ScamShieldFeature(val featureCode: String) {
    Premium("CMGR"),
    ScamID("SCAMID"),
    ScamIDOff("SCAMIDOFF"),
    ScamBlock("SCAMBLOCK"),
    CallerID("CALLERID"),
    VMTT("VMTT");

    companion object {
        /**
         * Matching is exact and case-sensitive, so lowercase "vmtt" yields null.
         */
        fun fromValue(featureCode: String): ScamShieldFeature? = values().firstOrNull { it.featureCode == featureCode }
    }
}
