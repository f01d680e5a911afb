/*
 * Models one page of per-number event counts. page defaults to 1 while pageSize defaults to 0, and
 * the list is read from the eventSummaries key.
 */
package com.zaltevo.focore.remote_neotron.model.event_summary

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One page of communication events summed up per number and event type.
 */
class EventSummary(
    @Expose
    @SerializedName("page")
    val page: Int = 1,
    @Expose
    @SerializedName("pageSize")
    val pageSize: Int = 0,
    @Expose
    @SerializedName("morePages")
    val morePages: Boolean = false,
    @Expose
    @SerializedName("eventSummaries")
    val items: List<EventSummaryItem> = emptyList()
) : Serializable {

    /**
     * One number and event type. callerNumber maps to number and eventCount to count, and
     * lastEventDts stays the raw string the server sent.
     */
    class EventSummaryItem(
        @Expose
        @SerializedName("callerNumber")
        val number: String? = null,
        @Expose
        @SerializedName("commEventType")
        val commEventType: Int = 0,
        @Expose
        @SerializedName("eventCount")
        val count: Int = 0,
        @Expose
        @SerializedName("lastEventDts")
        val lastEventDts: String? = null
    ) : Serializable
}
