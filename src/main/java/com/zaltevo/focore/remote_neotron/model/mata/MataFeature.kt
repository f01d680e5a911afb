package com.zaltevo.focore.remote_neotron.model.mata

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A feature on the account. includedFeatures lists the feature codes it covers.
 */
class MataFeature(
    @Expose
    @SerializedName("code")
    val code: String = "",
    @Expose
    @SerializedName("description")
    val description: String = "",
    @Expose
    @SerializedName("subscriptionType")
    val subscriptionType: String = "",
    @Expose
    @SerializedName("updatable")
    val updatable: Boolean = false,
    @Expose
    @SerializedName("trialDaysLeft")
    val trialDaysLeft: Int = 0,
    @Expose
    @SerializedName("status")
    val status: String = "",
    @Expose
    @SerializedName("bundled")
    val bundled: Boolean = false,
    @Expose
    @SerializedName("includedFeatures")
    val includedFeatures: List<String> = emptyList()
) : Serializable
