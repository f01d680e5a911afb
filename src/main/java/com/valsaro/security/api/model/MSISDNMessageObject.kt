package com.valsaro.security.api.model

import com.google.gson.annotations.SerializedName

/**
 * Asks for the phone number of the device; sent after the authentication object.
 */
data class MSISDNMessageObject(
    @SerializedName("message")
    val msg: String = "getMSISDN",

    @SerializedName("message-id")
    val reqId: Int,

    @SerializedName("eid")
    val eid: String
)
