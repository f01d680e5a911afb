package com.zaltevo.focore.remote_neotron.model.mata

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The account's customer type and status and the features on it.
 */
class UserStatus(
    @Expose
    @SerializedName("customerType")
    val customerType: Int = -1,
    @Expose
    @SerializedName("customerStatus")
    val customerStatus: String = "",
    @Expose
    @SerializedName("isPAH")
    val isPAH: Boolean = false,
    @Expose
    @SerializedName("upgradeEligible")
    val upgradeEligible: Boolean = false,
    @Expose
    @SerializedName("features")
    val features: List<MataFeature> = emptyList()
)
