package com.zaltevo.focore.remote_neotron.model.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One field of a report: its value and the id of the field ("2" report type, "4" number, "5"
 * name, "6" msisdn, "72" form factor, "73" activity time).
 */
class ReportItem(
    @Expose
    @SerializedName("value")
    val value: String?,
    @Expose
    @SerializedName("fieldId")
    val fieldId: String
) : Serializable
