/*
 * Details of a subscriber's account, including its lines as a list of strings. Unlike the
 * neighbouring models, every field is a required non-null constructor parameter without a default.
 */
package com.zaltevo.focore.remote_neotron.model.mata

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SubscriberDetailsResponse(
    @Expose
    @SerializedName("ban")
    val ban: String,
    @Expose
    @SerializedName("pahId")
    val pahId: String,
    @Expose
    @SerializedName("accountType")
    val accountType: String,
    @Expose
    @SerializedName("accountSubType")
    val accountSubType: String,
    @Expose
    @SerializedName("customerType")
    val customerType: String,
    @Expose
    @SerializedName("brand")
    val brand: String,
    @Expose
    @SerializedName("lines")
    val lines: List<String>
)
