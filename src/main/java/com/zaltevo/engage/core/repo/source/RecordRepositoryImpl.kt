package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.data.ContentDataSource
import com.zaltevo.engage.core.domain.model.ContentRetry

/** The queue of content pushes whose content could not be fetched yet. */
class RecordRepositoryImpl(private val db: ContentDataSource) {
    fun add(record: ContentRetry.ContentRetryRecord) = db.insertRetryRecord(record)

    fun nextRetryRecord(): ContentRetry.ContentRetryRecord? = db.nextRetryRecord()

    fun clear() = db.clearRetryQueue()
}
