package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.data.ContentDataSource
import com.zaltevo.engage.core.domain.model.EngageContent

/** Stores fetched content with the numbers it is shown for. */
class TokenDataRepositoryImpl(private val db: ContentDataSource) {
    /** A content already held under its cvid keeps its record; its numbers are mapped anew. */
    fun save(content: EngageContent) {
        if (db.insertMetadata(content.metadata)) {
            db.insertContentRecord(content, content.contactId)
        }
        db.saveContent(content)
    }
}
