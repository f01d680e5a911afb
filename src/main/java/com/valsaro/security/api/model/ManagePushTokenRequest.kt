package com.valsaro.security.api.model

import com.google.gson.annotations.SerializedName

/**
 * Registers a push token for the device.
 */
data class ManagePushTokenRequest(
    @SerializedName("message")
    val msg: String = "managePushToken",

    @SerializedName("message-id")
    val messageObjectId: Int,

    @SerializedName("push-token")
    val pushToken: String,

    @SerializedName("eid")
    val eid: String
)
