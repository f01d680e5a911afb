package com.valsaro.security.api.model

import com.google.gson.annotations.SerializedName

/**
 * Asks for the token of a service instance (operation 5).
 */
data class ManageServiceServiceInstance(
    @SerializedName("message")
    val msg: String = "manageService",

    @SerializedName("message-id")
    val messageObjectId: Int,

    @SerializedName("service")
    val serviceItem: ServiceItem,

    @SerializedName("service-instance")
    val serviceInstance: ServiceInstance,

    @SerializedName("operation")
    val operation: Int = 5,

    @SerializedName("eid")
    val eid: String
)
