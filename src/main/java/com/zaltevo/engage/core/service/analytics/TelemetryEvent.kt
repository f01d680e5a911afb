package com.zaltevo.engage.core.service.analytics

import androidx.annotation.Keep
import com.zaltevo.engage.core.util.EngageSettings
import com.zaltevo.engage.core.util.log.L
import java.util.UUID
import org.json.JSONObject

/**
 * Encapsulates telemetry event metadata and event data.
 *
 * @property tid Event ID, replaced by a random UUID when empty at encoding
 * @property ctid Custom ID
 * @property event [Event]
 * @property message String detail of event
 * @property additionalInfo String containing relevant extra information
 * @property measurement Double measurement associated with the event
 * @property timestamp Epoch milliseconds
 *
 * @constructor Implicitly stamps occurrence time.
 */
@Keep
class TelemetryEvent @JvmOverloads constructor(
  val tid: String?,
  private val ctid: String?,
  val event: Event,
  private val message: String? = null,
  private val additionalInfo: String? = null,
  private val measurement: Double? = null,
  val timestamp: Long = EngageSettings.currentTimeEpochMillis
) {
  fun encode(): JSONObject {
    // Null when additionalInfo is null. org.json drops a key whose value is null, so the
    // parameters field is then left out, as are a null cid, message or measurement.
    val extraProps =
      JSONObject().takeIf { additionalInfo != null }?.put(ADDITIONAL_PROP_JSON_FIELD, additionalInfo)

    // A null or empty tid gets a fresh random UUID on every encode, so such an event has no stable
    // id until its encoded form is read back.
    val realTid = if (tid.isNullOrEmpty()) {
      L.w("tid was empty for event: code: $" + event.code + " - status: " + event.status)
      UUID.randomUUID().toString()
    } else {
      tid
    }

    return JSONObject()
      .put(ID_JSON_FIELD, realTid)
      .put(CUSTOM_ID_JSON_FIELD, ctid)
      .put(CODE_JSON_FIELD, event.code)
      .put(STATUS_JSON_FIELD, event.status)
      .put(MESSAGE_JSON_FIELD, message)
      .put(TIMESTAMP_JSON_FIELD, timestamp)
      .put(MEASUREMENT_JSON_FIELD, measurement)
      .put(PARAMS_JSON_FIELD, extraProps)
  }

  companion object {
    // Schema fields
    private const val ID_JSON_FIELD = "id"
    private const val CUSTOM_ID_JSON_FIELD = "cid"
    private const val CODE_JSON_FIELD = "code"
    private const val STATUS_JSON_FIELD = "status"
    private const val MESSAGE_JSON_FIELD = "message"
    private const val TIMESTAMP_JSON_FIELD = "timestamp"
    private const val MEASUREMENT_JSON_FIELD = "measurement"
    private const val PARAMS_JSON_FIELD = "parameters"
    private const val ADDITIONAL_PROP_JSON_FIELD = "additionalProperties"

    /**
     * Builds an object from JSON.
     */
    fun fromJson(jsonBody: String): TelemetryEvent {
      val jsonObject = JSONObject(jsonBody)
      // Fields wrapped in catching are optional. Status, code and timestamp must be present and
      // numeric, or JSONObject throws JSONException. The event is always rebuilt as an ErrorEvent,
      // whatever type was encoded.
      return TelemetryEvent(
        catching { jsonObject.getString(ID_JSON_FIELD) },
        catching { jsonObject.getString(CUSTOM_ID_JSON_FIELD) },
        Event.ErrorEvent(
          jsonObject.getInt(STATUS_JSON_FIELD),
          jsonObject.getInt(CODE_JSON_FIELD)
        ),
        catching { jsonObject.getString(MESSAGE_JSON_FIELD) },
        catching { jsonObject.getJSONObject(PARAMS_JSON_FIELD).getString(ADDITIONAL_PROP_JSON_FIELD) },
        catching { jsonObject.getDouble(MEASUREMENT_JSON_FIELD) },
        jsonObject.getLong(TIMESTAMP_JSON_FIELD)
      )
    }
  }
}
