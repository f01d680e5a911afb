package com.valsaro.security.api.model

import com.google.gson.annotations.SerializedName

/**
 * The first EAP-AKA request: the identity (NAI) and the device id; the service answers with a
 * challenge for the SIM.
 */
data class ThreegppAuthAkaImsi(
    @SerializedName("device-type")
    val deviceType: Int = 0,

    @SerializedName("message")
    val authMessage: String = "3gppAuthentication",

    @SerializedName("os-type")
    val osType: Int = 0,

    @SerializedName("message-id")
    val resId: Int,

    @SerializedName("iccid")
    val iccid: String,

    @SerializedName("eid")
    val eid: String
)
