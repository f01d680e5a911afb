package com.zaltevo.focore.remote_neotron.model.mata

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A feature that can be put on the account, with the subscription types it is offered in.
 */
class SupportedMataFeature(
    @Expose
    @SerializedName("code")
    val code: String = "",
    @Expose
    @SerializedName("description")
    val description: String = "",
    @Expose
    @SerializedName("supportedSubscriptionTypes")
    val supportedSubscriptionTypes: List<String> = emptyList(),
    @Expose
    @SerializedName("bundled")
    val bundled: Boolean = false,
    @Expose
    @SerializedName("includedFeatures")
    val includedFeatures: List<String> = emptyList()
) : Serializable
