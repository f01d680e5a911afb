/*
 * Builds the JSON body for an event upload. Each event's encoding goes into an "events" array at
 * its list index. The app id, package name, host and SDK versions, and the install and device
 * identifiers are then added as top-level fields.
 */
package com.zaltevo.engage.core.service.analytics

import android.content.Context
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.repo.DeviceRepository
import com.zaltevo.engage.core.util.log.L
import org.json.JSONArray
import org.json.JSONObject

/**
 * Event Upload Request Payload
 * @property context Context
 *
 * @property events List of TelemetryEvent
 * @property config EngageConfigProvider
 * @property prefs DeviceRepository
 */
internal class UploadPayload(
  private val context: Context,
  private val events: List<TelemetryEvent>,
  private val config: EngageConfigProvider,
  private val prefs: DeviceRepository
) {
  fun toJson(): JSONObject {
    val jsonObject = JSONObject().put(
      "events",
      JSONArray().apply {
        events.forEachIndexed { i, event ->
          put(i, event.encode())
        }
      }
    )

    return jsonObject.apply {
      // When engageConfig is null, org.json's put with a null value leaves "engageAppId" out of
      // the body.
      put("engageAppId", config.engageConfig?.appId)
      put("packageName", context.applicationContext.packageName)
      put("hostVersion", getApplicationVersionName(context))
      put("sdkVersion", EngageApp.getSdkVersion())
      put("platformIdentifier", prefs.getInstallId(context))
      put("deviceIdentifier", config.getDeviceId(context))
    }
  }

  private fun getApplicationVersionName(context: Context): String {
    val applicationContext = context.applicationContext
    return try {
      applicationContext.packageManager.getPackageInfo(
        applicationContext.packageName,
        0
      ).versionName
    } catch (throwable: Throwable) {
      // Any failure in the package lookup is logged and an empty version is returned, so building
      // the payload still succeeds.
      L.e(throwable.message)
      ""
    }
  }
}
