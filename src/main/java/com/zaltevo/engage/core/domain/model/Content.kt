package com.zaltevo.engage.core.domain.model

import org.json.JSONObject

/** Identifies one stored content: cvid is its version id, tid its telemetry id. */
class ContentMetadataRef(val cvid: String, val tid: String)

/** A contact created for a content, with the content's telemetry id. */
class ContactTid(val contactId: Long, val tid: String)

/**
 * The metadata of a content: exp is when it expires and nbf when it becomes valid, both epoch
 * milliseconds; keep asks to keep it past the call.
 */
class EngageContentMetadata(
    val tid: String,
    val ctid: String?,
    val cvid: String,
    val spid: String,
    val exp: Long,
    val keep: Boolean,
    val nbf: Long,
)

/** A content with the numbers (aNumbers) it is shown for. */
class EngageContent(
    val metadata: EngageContentMetadata,
    val content: JSONObject,
    val variables: JSONObject,
    val aNumbers: List<String>,
    val contactId: Long,
)
