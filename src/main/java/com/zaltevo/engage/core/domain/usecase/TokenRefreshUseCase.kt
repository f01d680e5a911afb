package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.domain.model.ContactKind
import com.zaltevo.engage.core.domain.repo.ComponentProvider
import com.zaltevo.engage.core.domain.repo.RegistrationRepo
import com.zaltevo.engage.core.domain.repo.TokenRepo
import com.zaltevo.engage.core.util.EngageUtils
import com.zaltevo.engage.core.util.ThreadPools
import com.zaltevo.engage.core.util.log.L

/**
 * Sends this device's token record (push token, permissions, enabled state) to the server for
 * every registered number when it changed since the last upload, or always when forced. The
 * permission state it sent is kept as "engage_had_permissions", which the clean task compares.
 */
class TokenRefreshUseCase(
    private val tokenRepo: TokenRepo,
    private val registrationRepo: RegistrationRepo,
    private val permissionCheck: PermissionCheckUseCase,
    private val reportUseCase: ReportUseCase,
    private val config: EngageConfigProvider,
    private val components: ComponentProvider,
) {
    class Params(
        val context: Context,
        val forceRefresh: Boolean = false,
        val isApiLevelCheckEnable: Boolean = false,
    )

    /** Refreshes on a worker thread. */
    fun run(params: Params) = ThreadPools.execTask { refresh(params, null) }

    /** Refreshes on this thread; onDone learns whether a record was sent. Failures are logged. */
    fun refresh(params: Params, onDone: ((Boolean) -> Unit)?) {
        val context = params.context
        val sent = try {
            val apiKeys = registrationRepo.getStatuses().map { it.bearer }
            val hasPermissions = permissionCheck.execute(
                PermissionCheckUseCase.Params(context, ContactKind.ANY_TO_DISPLAY_CONTENT),
            )
            val model = tokenRepo.buildModel(
                context,
                hasPermissions,
                reportUseCase.permissionDetails(context),
                EngageUtils.isEnabled(context),
            )
            val uploaded = config.engageConfig != null && model != null && apiKeys.isNotEmpty() &&
                tokenRepo.uploadToken(context, model, apiKeys, params.forceRefresh)
            context.getSharedPreferences("cyd_storage", Context.MODE_PRIVATE).edit()
                .putBoolean("engage_had_permissions", hasPermissions).apply()
            uploaded
        } catch (t: Throwable) {
            L.e("Token refresh failed", t)
            false
        }
        onDone?.invoke(sent)
    }
}
