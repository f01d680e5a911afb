/*
 * The body of a report: its fields as ReportItem entries plus client identifier, timestamp,
 * timezone and DST strings. All are mutable, so the caller fills them in after construction.
 */
package com.zaltevo.focore.remote_neotron.model.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReportRequest {
    @Expose
    @SerializedName("reportItems")
    var reportItems: List<ReportItem> = emptyList()

    @Expose
    @SerializedName("clientIdentifier")
    var clientIdentifier: String? = null

    @Expose
    @SerializedName("reportTimestamp")
    var reportTimestamp: String? = null

    @Expose
    @SerializedName("reportTimezone")
    var reportTimezone: String? = null

    @Expose
    @SerializedName("reportTimezoneDst")
    var reportTimezoneDst: String? = null
}
