package com.zaltevo.focore.remote_neotron.model.mata

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The error body of a refused feature change.
 */
class FeatureUpdateResponse(
    @Expose
    @SerializedName("errors")
    val errors: List<MataError?> = emptyList()
)
