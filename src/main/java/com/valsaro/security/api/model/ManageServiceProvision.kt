package com.valsaro.security.api.model

import com.google.gson.annotations.SerializedName

/**
 * Provisions the service for the device (operation 0); the answer names its service instance.
 */
data class ManageServiceProvision(
    @SerializedName("message")
    val msg: String = "manageService",

    @SerializedName("message-id")
    val messageObjectId: Int,

    @SerializedName("service")
    val serviceItem: ServiceItem,

    @SerializedName("operation")
    val operation: Int = 0,

    @SerializedName("eid")
    val eid: String
)
