/*
 * Gson request body holding a feature code and a subscription type, both nullable.
 */
package com.valsaro.services.nameid.model

import com.google.gson.annotations.SerializedName

data class MataRequest(
    @SerializedName("featureCode")
    var featureCode: String?,

    @SerializedName("subscriptionType")
    var subscriptionType: String?
)
