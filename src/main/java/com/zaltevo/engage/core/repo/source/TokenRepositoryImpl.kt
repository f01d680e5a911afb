/*
 * Builds the token record from the push token, the config, the device id and the stored user id.
 * It uploads that record to each api key, then saves it in settings. The upload happens when
 * forced, or when settings.hasRecord returns true for the model. Otherwise nothing is sent and
 * false comes back.
 */
package com.zaltevo.engage.core.repo.source

import android.content.Context
import android.os.Build
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.domain.repo.ComponentProvider
import com.zaltevo.engage.core.domain.repo.TokenRepo
import com.zaltevo.engage.core.repo.RecordRepository
import com.zaltevo.engage.core.repo.SettingsRepository
import com.zaltevo.engage.core.repo.model.TokenModel
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.util.EngageUtils
import com.zaltevo.engage.core.util.log.L

/**
 * The push token comes from the messaging module when one is registered, else it is the custom
 * token the app handed over; uploads go through network and are remembered in settings.
 */
class TokenRepositoryImpl(
    private val settings: SettingsRepository,
    private val network: RecordRepository,
    analyticsManager: IAnalyticsManager,
    private val config: EngageConfigProvider,
    private val components: ComponentProvider,
) : TokenRepo {

    /**
     * The messaging module's token wins. If that module is absent or gives null, the custom token
     * kept in settings is used.
     */
    override fun getPushToken(context: Context): String? =
        components.firebaseComponent()?.getToken(context) ?: settings.getToken(context)

    override fun buildModel(
        context: Context,
        hasPermissions: Boolean,
        permissions: List<String>,
        enabled: Boolean,
    ): TokenModel? {
        val token = getPushToken(context)
        val engageConfig = config.engageConfig
        // No token or no config gives null, and TokenRefreshUseCase then sends nothing.
        if (token == null || engageConfig == null) return null
        return TokenModel(
            token,
            engageConfig.tokenType,
            hasPermissions,
            enabled,
            EngageUtils.SDK_VERSION,
            Build.VERSION.RELEASE,
            permissions,
            config.getDeviceId(context),
            settings.getUserId(context),
        )
    }

    /** The token to hand to EngageApp.onCustomTokenRefreshed: the one last handed over. */
    fun fetchToken(context: Context): String? = settings.getToken(context)

    override fun uploadToken(context: Context, model: TokenModel, apiKeys: List<String>, force: Boolean): Boolean {
        if (!force && !settings.hasRecord(context, model)) {
            L.v("Token unchanged; nothing to upload")
            return false
        }
        // One updateRecord call per key, in list order. A throw partway leaves the earlier keys
        // updated and the record unsaved.
        apiKeys.forEach { network.updateRecord(context, model, it) }
        // The record is saved only after every key was updated, and the method then reports true.
        settings.saveRecord(context, model)
        return true
    }
}
