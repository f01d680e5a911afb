/*
 * Wraps a single UserPreferencePutItem under the userPreferenceItem key as the body of an update
 * request.
 */
package com.zaltevo.focore.remote_neotron.model.user_preference

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserPreferencePutRequest(
    @Expose
    @SerializedName("userPreferenceItem")
    val item: UserPreferencePutItem
)
