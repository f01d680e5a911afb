package com.zaltevo.focore.remote_neotron.model.user_preference

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The new disposition of one stored preference.
 */
class UserPreferencePutItem(
    @Expose
    @SerializedName("preferenceDisposition")
    val disposition: Int
)
