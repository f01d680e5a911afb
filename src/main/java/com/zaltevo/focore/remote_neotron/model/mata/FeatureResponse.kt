/*
 * The feature service's answer: a user status, empty by default, together with any errors it
 * reports.
 */
package com.zaltevo.focore.remote_neotron.model.mata

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FeatureResponse(
    @Expose
    @SerializedName("userStatus")
    val userStatus: UserStatus = UserStatus(),
    @Expose
    @SerializedName("errors")
    val errors: List<MataError> = emptyList()
)
