package com.zaltevo.focore.remote_neotron.model.mata

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Puts the feature with this code on the account in the given subscription type.
 */
class FeatureRequestPayload {
    @Expose
    @SerializedName("featureCode")
    var featureCode: String = ""

    @Expose
    @SerializedName("subscriptionType")
    var subscriptionType: String = ""
}
