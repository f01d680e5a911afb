package com.valsaro.security.api.model

import com.google.gson.annotations.SerializedName

/**
 * The authentication object that opens a devices request once an aka-token is held: the token
 * from an earlier EAP-AKA run, the identity (NAI) in iccid and the device id in eid.
 */
data class ThreegppAuth(
    @SerializedName("device-type")
    val deviceType: Int = 0,

    @SerializedName("message")
    val authMessage: String = "3gppAuthentication",

    @SerializedName("os-type")
    val osType: Int = 0,

    @SerializedName("message-id")
    val resId: Int,

    @SerializedName("aka-token")
    val akaToken: String,

    @SerializedName("iccid")
    val iccid: String,

    @SerializedName("eid")
    val eid: String
)
