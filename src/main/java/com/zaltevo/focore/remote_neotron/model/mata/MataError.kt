package com.zaltevo.focore.remote_neotron.model.mata

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * An error the feature service reports with a response.
 */
class MataError(
    @Expose
    @SerializedName("reasonCode")
    val reasonCode: String? = null,
    @Expose
    @SerializedName("systemMessage")
    val systemMessage: String? = null
)
