package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.domain.repo.ComponentProvider
import com.zaltevo.engage.core.repo.source.ContentRepositoryImpl
import com.zaltevo.engage.core.repo.source.ReportRepositoryImpl
import com.zaltevo.engage.core.service.analytics.CallEndReason
import com.zaltevo.engage.core.service.analytics.EndReasonMapper
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.log.L

/**
 * Removes the content whose time is up (exp reached), the content no number maps to any more,
 * and the content of cvid when one is given, with the contacts made for them. Each removal is
 * stored as a telemetry event of reason, with status, or else whether the contacts could be
 * removed.
 */
class CleanupTtlUseCase(
    private val content: ContentRepositoryImpl,
    private val permissions: ReportRepositoryImpl,
    private val components: ComponentProvider,
    private val analyticsManager: IAnalyticsManager,
) {
    class Params(
        val context: Context,
        val cvid: String?,
        val reason: CallEndReason?,
        val status: EndReasonMapper?,
    )

    fun run(params: Params) {
        val context = params.context
        val targets = (content.expired() + content.unmapped() + (params.cvid?.let { content.byCvid(it) } ?: emptyList()))
            .distinctBy { it.cvid }
        if (targets.isEmpty()) return
        L.d("Removing ${targets.size} stored contents")

        val cvids = targets.map { it.cvid }
        val contacts = content.contactsOf(cvids).filter { it.contactId > 0 }
        val contactComponent = components.contactComponent()
        val mayDelete = contactComponent != null && permissions.hasContactPermissions(context)
        if (mayDelete) contacts.forEach { contactComponent!!.deleteRawContact(context, it.contactId) }
        content.delete(cvids)

        val status = params.status
            ?: if (mayDelete || contacts.isEmpty()) EndReasonMapper.Ok else EndReasonMapper.NoPermission
        targets.forEach { analyticsManager.stashEvent(TelemetryEvent(it.tid, null, status.toEvent(params.reason))) }
        analyticsManager.storeStashedEvents()
    }
}
