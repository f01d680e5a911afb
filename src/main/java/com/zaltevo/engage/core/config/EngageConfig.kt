/*
 * Holds one SDK configuration in mutable properties. It defines value equality over all six
 * fields, and hashCode is built from the same fields so that equal configs hash alike.
 */
package com.zaltevo.engage.core.config

import androidx.annotation.Keep
import com.zaltevo.engage.core.ChallengeType

/**
 * Contains configuration parameters for current instance of Engage SDK
 */
internal class EngageConfig(
    var tokenType: String,
    var appId: String,
    var cleanupInterval: Int,
    @field:Keep
    var endpoint: String,
    var challengeType: ChallengeType,
    var beaconID: String
) {
    /**
     * Compares every field. Because all of them are mutable, changing one, such as
     * cleanupInterval, after a config is put in a hash set or map changes its hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EngageConfig) return false

        if (tokenType != other.tokenType) return false
        if (appId != other.appId) return false
        if (cleanupInterval != other.cleanupInterval) return false
        if (endpoint != other.endpoint) return false
        if (challengeType != other.challengeType) return false
        if (beaconID != other.beaconID) return false

        return true
    }

    /**
     * Combines the field hashes with the multiply-by-31 scheme, in the same order that equals
     * checks them.
     */
    override fun hashCode(): Int {
        var result = tokenType.hashCode()
        result = 31 * result + appId.hashCode()
        result = 31 * result + cleanupInterval.hashCode()
        result = 31 * result + endpoint.hashCode()
        result = 31 * result + challengeType.hashCode()
        result = 31 * result + beaconID.hashCode()
        return result
    }

    override fun toString(): String =
        "EngageConfig(" +
            "tokenType=$tokenType, " +
            "appId=$appId, " +
            "cleanupInterval=$cleanupInterval, " +
            "endpoint=$endpoint, " +
            "challengeType=$challengeType, " +
            "beaconID=$beaconID" +
            ")"
}
