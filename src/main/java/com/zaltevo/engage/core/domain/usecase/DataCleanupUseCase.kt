package com.zaltevo.engage.core.domain.usecase

import android.util.Base64
import com.zaltevo.engage.contacts.EngageContactsManager
import org.json.JSONObject

/**
 * Reads the Engage message out of push data. Its "pushPayload" holds Base64 text of gzip data
 * whose text is "Engage#" followed by the message as JSON: {"type": "challenge", "code": ...}
 * carries a challenge code, any other type a content push (see ContentRetry.fromJson).
 */
class DataCleanupUseCase {

    /** The message text, or null when the data is not an Engage message. */
    fun payloadOf(data: Map<String, String>): String? {
        val bytes = try {
            Base64.decode(data[PAYLOAD_KEY] ?: return null, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return null
        }
        if (!EngageContactsManager.isEngagePayload(bytes)) return null
        return EngageContactsManager.decompressGzip(bytes).substringAfter("#")
    }

    /** The message as JSON, or null when it is none. */
    fun messageOf(payload: String): JSONObject? = try {
        JSONObject(payload)
    } catch (e: Exception) {
        null
    }

    companion object {
        const val PAYLOAD_KEY = "pushPayload"
    }
}
