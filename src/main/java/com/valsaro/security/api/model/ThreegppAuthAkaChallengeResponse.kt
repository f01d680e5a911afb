package com.valsaro.security.api.model

import com.google.gson.annotations.SerializedName

/**
 * The second EAP-AKA request: the SIM's answer to the challenge (RES and its MAC, Base64).
 */
data class ThreegppAuthAkaChallengeResponse(
    @SerializedName("device-type")
    val deviceType: Int = 0,

    @SerializedName("message")
    val authMessage: String = "3gppAuthentication",

    @SerializedName("aka-challenge-rsp")
    val akaChallengeRsp: String,

    @SerializedName("os-type")
    val osType: Int = 0,

    @SerializedName("message-id")
    val resId: Int,

    @SerializedName("iccid")
    val iccid: String,

    @SerializedName("eid")
    val eid: String
)
