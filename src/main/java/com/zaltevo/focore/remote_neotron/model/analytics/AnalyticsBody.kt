package com.zaltevo.focore.remote_neotron.model.analytics

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A batch of analytics events, each a map of field name to value.
 */
class AnalyticsBody(
    @Expose
    @SerializedName("events")
    val events: List<Map<String, String>> = emptyList()
)
