/*
 * Runs the whole check as one task on ThreadPools. The stored push token and the first
 * registration's bearer go to the command source, and each returned command is handled in order on
 * that same thread. A forced token refresh or a content fetch therefore finishes before the next
 * command starts.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.di.DependencyModule
import com.zaltevo.engage.core.domain.model.Command
import com.zaltevo.engage.core.repo.DeviceRepository
import com.zaltevo.engage.core.repo.source.ContactRepositoryImpl
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.util.ThreadPools
import com.zaltevo.engage.core.util.log.L

/**
 * The command check: on a worker thread, asks the server for the commands left for this device
 * and carries them out, then sends the immediate telemetry.
 */
class EngageUseCase(
    private val commands: ContactRepositoryImpl,
    private val tokenRefresh: TokenRefreshUseCase,
    private val analyticsManager: IAnalyticsManager,
    private val prefs: DeviceRepository,
    private val contactFetch: ContactFetchUseCase,
) {
    fun run(context: Context) = ThreadPools.execTask {
        try {
            // Null when no number is registered. The content fetch gets this same bearer.
            val apiKey = DependencyModule.provideDomainTokenRepo().getStatuses().firstOrNull()?.bearer
            commands.fetchContacts(prefs.getSessionToken(context), apiKey).forEach { command ->
                when (command) {
                    Command.RefreshTokenCommand ->
                        tokenRefresh.refresh(TokenRefreshUseCase.Params(context, forceRefresh = true), null)
                    Command.UndeliveredContentCommand -> contactFetch.run(context, apiKey)
                    Command.RemoteConfigCommand -> L.i("Remote configuration asked for; the local one stays in use")
                }
            }
            analyticsManager.uploadImmediateEvents(context)
        } catch (t: Throwable) {
            // A throw from any step ends the check here, so the remaining commands and the
            // telemetry upload are skipped. refresh catches its own failures, so a failed refresh
            // never ends the check.
            L.e("Command check failed", t)
        }
    }
}
