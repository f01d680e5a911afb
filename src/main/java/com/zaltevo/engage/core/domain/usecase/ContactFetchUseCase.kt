/*
 * Pulls missed content pushes from the server using the session token and api key, and gives each
 * parsed one to TokenUseCase as if it had arrived by push.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.domain.model.ContentRetry
import com.zaltevo.engage.core.repo.DeviceRepository
import com.zaltevo.engage.core.repo.source.NumberRepositoryImpl
import com.zaltevo.engage.core.service.analytics.catching
import com.zaltevo.engage.core.util.log.L

/**
 * Fetches the content pushes this device missed and handles each like one that arrived; the
 * server keeps them under the push token.
 */
class ContactFetchUseCase(
    private val numbers: NumberRepositoryImpl,
    private val deviceCheck: DeviceCheckUseCase,
    private val tokenUseCase: TokenUseCase,
    private val prefs: DeviceRepository,
) {
    fun run(context: Context, apiKey: String?) {
        // Nothing is fetched while the SDK is disabled.
        if (!deviceCheck.execute(context)) return
        val messages = DataCleanupUseCase()
        numbers.fetchNumbers(prefs.getSessionToken(context), apiKey).forEach { payload ->
            val record = messages.messageOf(payload.substringAfter("#"))?.let { catching { ContentRetry.fromJson(it) } }
            if (record == null) {
                L.w("Skipping undelivered content that is not a content push")
                return@forEach
            }
            tokenUseCase.run(TokenUseCase.Params(context, record, true))
        }
    }
}
