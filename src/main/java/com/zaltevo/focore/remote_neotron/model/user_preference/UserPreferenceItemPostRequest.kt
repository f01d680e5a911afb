/*
 * Builds the body for adding preferences in bulk: a list of items, each carrying only a caller
 * number, event type and disposition.
 */
package com.zaltevo.focore.remote_neotron.model.user_preference

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserPreferenceItemPostRequest(
    @Expose
    @SerializedName("userPreferenceItemList")
    val items: List<PostedUserPreferenceItem>
) {
    /**
     * Every property has a default, so an unset item serializes with an empty number and both
     * codes at -1.
     */
    class PostedUserPreferenceItem(
        @Expose
        @SerializedName("callerNumber")
        var number: String = "",
        @Expose
        @SerializedName("commEventType")
        var commEvent: Int = -1,
        @Expose
        @SerializedName("preferenceDisposition")
        var disposition: Int = -1
    )
}
