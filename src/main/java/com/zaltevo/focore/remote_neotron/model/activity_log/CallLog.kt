/*
 * Models one call log page as read from JSON, with Kotlin names differing from the keys
 * (callLogItems becomes items). count defaults to -1, so a page without a count is told apart from
 * an empty log with count 0. For example, count 45, page 2 and pageSize 20 give 40, which is below
 * 45, so a third page is asked for.
 */
package com.zaltevo.focore.remote_neotron.model.activity_log

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One page of the call log. When morePages is false the caller still pages on while count
 * exceeds page * pageSize.
 */
class CallLog(
    @Expose
    @SerializedName("callLogItems")
    val items: List<CallLogItem> = emptyList(),
    @Expose
    @SerializedName("count")
    val count: Int = -1,
    @Expose
    @SerializedName("page")
    val page: Int = 0,
    @Expose
    @SerializedName("morePages")
    val morePages: Boolean = false,
    @Expose
    @SerializedName("pageSize")
    val pageSize: Int = 0
) : Serializable {

    /**
     * One call. callerName maps to name, callDts to dts and callId to id, and dts stays the raw
     * server string. bucketId defaults to -1, the value of BucketId.NONE, and commEventType stays
     * null rather than 0 when absent.
     */
    class CallLogItem(
        @Expose
        @SerializedName("callerName")
        val name: String? = null,
        @Expose
        @SerializedName("callerNumber")
        val number: String? = null,
        @Expose
        @SerializedName("callType")
        val type: String? = null,
        @Expose
        @SerializedName("disposition")
        val disposition: Int = 0,
        @Expose
        @SerializedName("callDts")
        val dts: String? = null,
        @Expose
        @SerializedName("callId")
        val id: String? = null,
        @Expose
        @SerializedName("controlNumber")
        val controlNumber: Int = 0,
        @Expose
        @SerializedName("bucketId")
        val bucketId: Int = -1,
        @Expose
        @SerializedName("dispositionReason")
        val dispositionReason: String? = null,
        @Expose
        @SerializedName("callerVerified")
        val callerVerified: Boolean = false,
        @Expose
        @SerializedName("duration")
        val duration: Int = 0,
        @Expose
        @SerializedName("commEventType")
        val commEventType: Int? = null
    ) : Serializable
}
