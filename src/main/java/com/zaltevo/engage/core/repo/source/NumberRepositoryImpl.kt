package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.data.ContentDataSource
import com.zaltevo.engage.core.domain.model.PhoneNumberStatus
import com.zaltevo.engage.core.repo.NumberRepository

/**
 * What the server holds for the registered numbers (content not yet delivered, from remote) and
 * what this device holds for them (their registrations and the telemetry kept back, from db).
 */
class NumberRepositoryImpl private constructor(
    private val remote: NumberRepository?,
    private val db: ContentDataSource?,
) : NumberRepository {

    constructor(remote: NumberRepository) : this(remote, null)

    constructor(db: ContentDataSource) : this(null, db)

    override fun fetchNumbers(id: String?, phoneNumber: String?): List<String> =
        remote?.fetchNumbers(id, phoneNumber) ?: emptyList()

    fun registrations(): List<PhoneNumberStatus> = db?.getRegistrationStatuses() ?: emptyList()

    fun storedEvents(): List<String> = db?.getAnalyticsBackup() ?: emptyList()

    fun clearStoredEvents() {
        db?.clearAnalyticsBackup()
    }
}
