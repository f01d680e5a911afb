package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import android.content.pm.PackageManager
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.config.EngageConfig
import com.zaltevo.engage.core.repo.DeviceRepository

/**
 * Reads the integrating app's configuration from its manifest's application meta-data:
 * com.zaltevo.engage.appId and com.zaltevo.engage.endpoint (the server's base URL) are needed;
 * tokenType (default "fcm"), challengeType (a ChallengeType name, default PUSH), beaconId
 * (default the appId) and cleanupInterval (minutes, default 15) may be given.
 */
internal class LocalConfigUseCase(private val prefs: DeviceRepository) {

    class LocalConfigRequest(val context: Context)

    /** Null when the app gives no appId or endpoint. */
    fun execute(request: LocalConfigRequest): EngageConfig? {
        val context = request.context
        val metaData = context.packageManager
            .getApplicationInfo(prefs.getPackageName(context), PackageManager.GET_META_DATA).metaData ?: return null
        fun value(key: String): String? = metaData.get("$PREFIX$key")?.toString()?.ifEmpty { null }

        val appId = value("appId") ?: return null
        val endpoint = value("endpoint")?.trimEnd('/') ?: return null
        return EngageConfig(
            tokenType = value("tokenType") ?: "fcm",
            appId = appId,
            cleanupInterval = value("cleanupInterval")?.toIntOrNull() ?: 15,
            endpoint = endpoint,
            challengeType = value("challengeType")?.let { ChallengeType.valueOf(it.uppercase()) } ?: ChallengeType.PUSH,
            beaconID = value("beaconId") ?: appId,
        )
    }

    companion object {
        const val PREFIX = "com.zaltevo.engage."
    }
}
