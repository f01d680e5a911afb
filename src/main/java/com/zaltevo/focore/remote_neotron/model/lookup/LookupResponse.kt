package com.zaltevo.focore.remote_neotron.model.lookup

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * What is known of one number. bucketId is the category (-1 for none), spamScore how often it has
 * been reported.
 */
class LookupResponse(
    @Expose
    @SerializedName("callerNumber")
    val number: String? = null,
    @Expose
    @SerializedName("callerName")
    val name: String? = null,
    @Expose
    @SerializedName("callerType")
    val type: String? = null,
    @Expose
    @SerializedName("disposition")
    val disposition: Int = 0,
    @Expose
    @SerializedName("bucketId")
    val bucketId: Int = -1,
    @Expose
    @SerializedName("carrierName")
    val carrierName: String? = null,
    @Expose
    @SerializedName("lineType")
    val lineType: String? = null,
    @Expose
    @SerializedName("spamScore")
    val spamScore: Int = 0,
    @Expose
    @SerializedName("dispositionReason")
    val dispositionReason: String? = null
) : Serializable
