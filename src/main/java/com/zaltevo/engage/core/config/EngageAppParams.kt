package com.zaltevo.engage.core.config

import android.annotation.TargetApi
import android.content.Context
import android.media.MediaDrm
import android.os.Build
import android.provider.Settings
import androidx.annotation.Keep
import com.zaltevo.engage.core.domain.usecase.LocalConfigUseCase
import com.zaltevo.engage.core.repo.DeviceRepository
import com.zaltevo.engage.core.util.EngageUtils
import com.zaltevo.engage.core.util.log.L
import java.security.MessageDigest
import java.util.UUID

/**
 * Engage stores any configuration for the integrating application in this object.
 * It holds the data supplied by the integrating application as well as data gathered by the
 * Engage library.
 *
 * The [EngageConfig] is set using the [EngageAppParams.initializeLocalConfig] method.
 */
@Keep
internal object EngageAppParams : EngageConfigProvider {

    private val prefs: DeviceRepository = EngageUtils
    private var config: EngageConfig? = null
    private val localConfigUseCase = LocalConfigUseCase(EngageUtils)
    private val extraMetadataMap = HashMap<String, Any>()

    /**
     * A stored id is always returned first. The hardware or Android id is only computed when
     * nothing is stored.
     */
    override fun getDeviceId(context: Context): String {
        return prefs.getDeviceId(context.applicationContext) ?: run {
            // Prefer a hash of the DRM device id, fall back to the Android ID
            val hardwareId: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The MediaDrm device property needs API 18, so older devices go straight to
                // ANDROID_ID.
                getSha256HardwareId()
            } else {
                null
            }
            (hardwareId ?: Settings.Secure.getString(context.applicationContext.contentResolver, Settings.Secure.ANDROID_ID))
                    .also {
                        prefs.setDeviceId(context.applicationContext, it)
                    }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Suppress("SpellCheckingInspection")
    private fun getSha256HardwareId(): String? {
        val WIDEVINE_UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
        var wvDrm: MediaDrm? = null
        // Any failure, including an unsupported DRM scheme, yields null so the caller falls back
        // to ANDROID_ID.
        return try {
            wvDrm = MediaDrm(WIDEVINE_UUID)

            wvDrm
                    .getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
                    .let {
                        // 32 digest bytes become 64 lowercase hex characters. "%02x" formats a
                        // negative byte unsigned, so -1 gives "ff".
                        val digest = MessageDigest.getInstance("SHA-256")
                        digest.update(it)
                        digest.digest().joinToString("") { byte -> "%02x".format(byte) }
                    }
        } catch (e: Exception) {
            System.out.print(e.toString())
            null
        } finally {
            // The DRM session is freed on every path. close() replaces the deprecated release()
            // from API 28.
            wvDrm?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    it.close()
                } else {
                    @Suppress("DEPRECATION")
                    it.release()
                }
            }
        }
    }

    /**
     * Returns the current configuration, or null before [initializeLocalConfig] has run
     */
    override fun getEngageConfig(): EngageConfig? = config

    /**
     * Updates current config with the local config and returns
     * an instance of [EngageConfig]
     */
    fun initializeLocalConfig(context: Context): EngageConfig? {
        // Initialising again is allowed and replaces the previous config.
        if (config != null) {
            L.w("Engage has already been initialized but now being initialized again.")
        }
        // Null when the app gives no configuration; the caller then leaves the SDK uninitialized.
        config = localConfigUseCase.execute(LocalConfigUseCase.LocalConfigRequest(context.applicationContext))
        return config
    }

    /**
     * Sets the interval, in minutes, at which Engage's cleanup process runs
     * and returns the interval that was applied
     */
    override fun setCleanupWorkerTimeInterval(timeInMin: Int): Int {
        // Negative values are treated as 0. Nonzero values below 15 are raised to 15. For example,
        // -5 gives 0, 10 gives 15 and 30 gives 30.
        val timeIntervalInMin = if (timeInMin < 0) 0 else timeInMin
        var cleanupInterval = 0

        when {
            timeIntervalInMin == 0 -> cleanupInterval = 0
            timeIntervalInMin < 15 -> {
                L.w("Cleanup interval was less then 15min, setting it to 15min")
                cleanupInterval = 15
            }
            else -> {
                cleanupInterval = timeIntervalInMin
            }
        }

        // Before initialisation there is no config to store into, yet the clamped value is still
        // returned.
        config?.cleanupInterval = cleanupInterval
        return cleanupInterval
    }

    override fun getExtraMetadata(key: String): Any? = extraMetadataMap[key]
    /**
     * A later value for the same key replaces the earlier one.
     */
    fun setExtraMetadata(key: String, value: Any) {
        extraMetadataMap[key] = value
    }
}
