package com.zaltevo.engage.core.domain.model

import org.json.JSONObject

/**
 * A content push: where the content is fetched (getUrl) and acknowledged (doneUrl) with jwt,
 * and its metadata. Kept in the retry queue while it could not be fetched.
 */
object ContentRetry {
    class ContentRetryRecord(
        val type: String,
        val jwt: String,
        val getUrl: String,
        val doneUrl: String,
        val callingNumber: String,
        val id: String,
        val cid: String?,
        val cvid: String,
        val spid: String,
        val keep: Boolean,
        val nbf: Long,
        val exp: Long,
        val variables: JSONObject,
        val version: Int,
    ) {
        /** callingNumber holds the numbers the content is for, comma separated. */
        val aNumbers: List<String>
            get() = callingNumber.split(",").map { it.trim() }.filter { it.isNotEmpty() }

        val metadata: EngageContentMetadata
            get() = EngageContentMetadata(id, cid, cvid, spid, exp, keep, nbf)
    }

    /** Reads a record from a content message; throws JSONException when a field is missing. */
    @JvmStatic
    fun fromJson(json: JSONObject) = ContentRetryRecord(
        json.getString("type"),
        json.getString("jwt"),
        json.getString("getUrl"),
        json.getString("doneUrl"),
        json.getString("callingNumber"),
        json.getString("id"),
        json.optString("cid").ifEmpty { null },
        json.getString("cvid"),
        json.getString("spid"),
        json.optBoolean("keep"),
        json.optLong("nbf"),
        json.getLong("exp"),
        json.optJSONObject("variables") ?: JSONObject(),
        json.optInt("version", 1),
    )
}
