package com.valsaro.security.api.model

import com.google.gson.annotations.SerializedName

/**
 * The authentication object of the IP flow: the service knows the subscriber by the cellular
 * connection, so only the device id is sent.
 */
data class ThreegppAuthIP(
    @SerializedName("device-type")
    val deviceType: Int = 0,

    @SerializedName("message")
    val authMessage: String = "3gppAuthentication",

    @SerializedName("os-type")
    val osType: Int = 0,

    @SerializedName("message-id")
    val resId: Int,

    @SerializedName("eid")
    val eid: String
)
