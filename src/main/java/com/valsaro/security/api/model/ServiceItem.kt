package com.valsaro.security.api.model

import com.google.gson.annotations.SerializedName

/**
 * The service asked for; device is only sent for an eSIM (a null field is left out).
 */
data class ServiceItem(
    @SerializedName("service-name")
    val serviceName: String,

    @SerializedName("service-id")
    val serviceId: String,

    @SerializedName("device")
    val device: EsimDevice? = null
)
