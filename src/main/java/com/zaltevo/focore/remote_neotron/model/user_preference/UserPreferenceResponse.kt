/*
 * Holds the preferences a fetch returns; when the userPreferences key is absent, Gson's no-arg
 * construction leaves the list empty.
 */
package com.zaltevo.focore.remote_neotron.model.user_preference

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserPreferenceResponse(
    @Expose
    @SerializedName("userPreferences")
    val preferenceItems: List<UserPreferenceItem> = emptyList()
)
