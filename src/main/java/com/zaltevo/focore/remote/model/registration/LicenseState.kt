/*
 * Models a license status as an enum that Gson maps from the exact JSON strings, while fromString
 * parses leniently, mostly ignoring case. Any null or unknown string falls back to INACTIVE.
 */
package com.zaltevo.focore.remote.model.registration

import com.google.gson.annotations.SerializedName

enum class LicenseState(val displayName: String) {
    @SerializedName("active")
    ACTIVE("active"),

    @SerializedName("inactive")
    INACTIVE("inactive"),

    @SerializedName("trial")
    TRIAL("trial"),

    @SerializedName("free")
    FREE("free"),

    @SerializedName("concluded")
    CONCLUDED("concluded"),

    @SerializedName("Concluded")
    CONCLUDED_CAP("Concluded"),

    @SerializedName("churned")
    CHURNED("churned");

    /**
     * Only INACTIVE and CHURNED count as non-active; TRIAL, FREE and both concluded states do not.
     */
    fun isNonActive() = this == INACTIVE || this == CHURNED

    override fun toString() = displayName

    companion object {
        /**
         * Checks run in a fixed order and the first match wins, so a null state matches none and
         * ends at INACTIVE.
         */
        fun fromString(state: String?): LicenseState? {

            if (TRIAL.displayName.equals(state, ignoreCase = true))
                return TRIAL

            if (ACTIVE.displayName.equals(state, ignoreCase = true))
                return ACTIVE

            if (INACTIVE.displayName.equals(state, ignoreCase = true))
                return INACTIVE

            if (CHURNED.displayName.equals(state, ignoreCase = true))
                return CHURNED

            if (FREE.displayName.equals(state, ignoreCase = true))
                return FREE

            // This match is exact, so "concluded" becomes CONCLUDED while "CONCLUDED" or
            // "Concluded" falls through to CONCLUDED_CAP.
            if (CONCLUDED.displayName == state)
                return CONCLUDED

            if (CONCLUDED_CAP.displayName.equals(state, ignoreCase = true))
                return CONCLUDED_CAP

            // Unrecognised values are treated as inactive
            return INACTIVE
        }
    }
}
