package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.domain.model.ContactKind
import com.zaltevo.engage.core.domain.repo.ComponentProvider
import com.zaltevo.engage.core.repo.DeviceRepository
import com.zaltevo.engage.core.repo.source.ContactSource
import com.zaltevo.engage.core.util.ThreadPools
import com.zaltevo.engage.core.util.log.L

/**
 * Cleans the store once contacts may be used: removes the contacts, and their content, that no
 * number maps to any more, then records the rebuild ("is_db_rebuilt" in
 * "clean_and_rebuild_db") so it is not done again.
 */
class ConfigUseCase(
    private val prefs: DeviceRepository,
    private val components: ComponentProvider,
    private val permissionCheck: PermissionCheckUseCase,
    private val contacts: ContactSource,
) {
    fun run(context: Context) = ThreadPools.execTask {
        try {
            val contactComponent = components.contactComponent()
            if (contactComponent == null ||
                !permissionCheck.execute(PermissionCheckUseCase.Params(context, ContactKind.CONTACT))
            ) return@execTask
            contacts.unmappedContacts().forEach {
                contactComponent.deleteRawContact(context, it.contactId)
                contacts.deleteContentOf(it.contactId)
            }
            context.getSharedPreferences("clean_and_rebuild_db", Context.MODE_PRIVATE).edit()
                .putBoolean("is_db_rebuilt", true).apply()
        } catch (t: Throwable) {
            L.e("Could not rebuild the content store", t)
        }
    }
}
