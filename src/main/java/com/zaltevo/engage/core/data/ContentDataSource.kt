/*
 * Declares the SDK's storage: content metadata looked up by cvid, the contacts made for content,
 * number mappings, registrations, a telemetry backup and the content retry queue. getRecords is
 * the only member with a body. It returns getRegistrationStatuses, so implementations need not
 * define it separately.
 */
package com.zaltevo.engage.core.data

import com.zaltevo.engage.core.domain.model.ContactTid
import com.zaltevo.engage.core.domain.model.ContentMetadataRef
import com.zaltevo.engage.core.domain.model.ContentRetry
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.EngageContentMetadata
import com.zaltevo.engage.core.domain.model.PhoneNumberStatus
import com.zaltevo.engage.core.service.analytics.TelemetryEvent

/** The SDK's store: content, registrations, the telemetry backup and the content retry queue. */
interface ContentDataSource {
    fun insertMetadata(engageMetadata: EngageContentMetadata): Boolean
    /**
     * Returns a list, so one cvid may match several stored refs or none.
     */
    fun getMetadataByCvid(cvid: String): List<ContentMetadataRef>
    fun getExpiredMetadata(): List<ContentMetadataRef>
    fun getMetadataWithoutMappings(): List<ContentMetadataRef>
    fun deleteMetadataByIds(ids: List<String>)
    fun deleteMetadataByContactId(contactId: Long)
    fun getContactTargets(ids: List<String>): List<ContactTid>
    /**
     * Takes a whole batch of events in one call.
     */
    fun insertAnalyticsEvents(events: List<TelemetryEvent>)
    fun clearAnalyticsBackup()
    fun getAnalyticsBackup(): MutableList<String>
    fun getRegistrationStatuses(): MutableList<PhoneNumberStatus>
    fun saveRegistrationStatus(status: PhoneNumberStatus)
    fun deleteRegistrationStatus(number: String)
    fun insertRetryRecord(message: ContentRetry.ContentRetryRecord)
    fun clearRetryQueue()
    fun nextRetryRecord(): ContentRetry.ContentRetryRecord?
    fun insertANumberMappings(programId: String, aNumbers: List<String>)
    fun getANumbers(cvid: String): List<String>
    fun findANumbersBySuffix(postFix: String): List<String>
    fun getContentByANumber(aNumber: String): EngageContent?
    fun saveContent(engageContent: EngageContent)
    /**
     * Takes the contact id as a separate argument, although EngageContent already carries one in
     * contactId.
     */
    fun insertContentRecord(engageContent: EngageContent, contactId: Long)

    /** The registrations held. */
    fun getRecords(): List<PhoneNumberStatus> = getRegistrationStatuses()
}
