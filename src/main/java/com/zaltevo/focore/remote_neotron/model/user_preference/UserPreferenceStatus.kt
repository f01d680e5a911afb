/*
 * Reports the outcome of a bulk preference submission as two lists: accepted entries as full
 * items, and rejected entries with a caller number and failure text.
 */
package com.zaltevo.focore.remote_neotron.model.user_preference

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UserPreferenceStatus(
    @Expose
    @SerializedName("successfulEntries")
    val successfulItems: List<UserPreferenceItem> = emptyList(),

    @Expose
    @SerializedName("failedEntries")
    val failItems: List<FailPreference> = emptyList()
) : Serializable {

    /**
     * Must itself be Serializable, because serializing a status also writes every element of
     * failItems.
     */
    class FailPreference(
        @Expose
        @SerializedName("callerNumber")
        var number: String = "",
        @Expose
        @SerializedName("failureDescription")
        var description: String = ""
    ) : Serializable
}
