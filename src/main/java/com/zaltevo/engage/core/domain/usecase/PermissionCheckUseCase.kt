package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.ComponentRegistry
import com.zaltevo.engage.core.domain.model.ContactKind
import com.zaltevo.engage.core.domain.repo.ComponentProvider
import com.zaltevo.engage.core.repo.source.ReportRepositoryImpl

/**
 * Whether content can be shown the given way: through contacts when the contacts module is there
 * and both contact permissions are granted, or, for any way, also over the call when the overlay
 * module is there and may draw overlays.
 */
class PermissionCheckUseCase(
    private val permissions: ReportRepositoryImpl,
    private val components: ComponentProvider,
) {
    class Params(val context: Context, val kind: ContactKind)

    fun execute(params: Params): Boolean {
        val viaContacts = components.hasContactComponent() && permissions.hasContactPermissions(params.context)
        return when (params.kind) {
            ContactKind.CONTACT -> viaContacts
            ContactKind.ANY_TO_DISPLAY_CONTENT -> viaContacts ||
                (ComponentRegistry.components.overlay != null && permissions.canDrawOverlays(params.context))
        }
    }
}
