package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.data.ContentDataSource
import com.zaltevo.engage.core.domain.model.ContactTid
import com.zaltevo.engage.core.domain.model.ContentMetadataRef

/** The stored content that cleanup looks at and removes. */
class ContentRepositoryImpl(private val db: ContentDataSource) {
    fun expired(): List<ContentMetadataRef> = db.getExpiredMetadata()

    /** Content no number maps to any more. */
    fun unmapped(): List<ContentMetadataRef> = db.getMetadataWithoutMappings()

    fun byCvid(cvid: String): List<ContentMetadataRef> = db.getMetadataByCvid(cvid)

    fun contactsOf(cvids: List<String>): List<ContactTid> = db.getContactTargets(cvids)

    fun delete(cvids: List<String>) = db.deleteMetadataByIds(cvids)
}
