package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.data.ContentDataSource
import com.zaltevo.engage.core.domain.model.ContactTid

/** The contacts made for stored content. */
class ContactSource(private val db: ContentDataSource) {
    /** The contacts of content no number maps to any more. */
    fun unmappedContacts(): List<ContactTid> = db.getContactTargets(db.getMetadataWithoutMappings().map { it.cvid })

    fun deleteContentOf(contactId: Long) = db.deleteMetadataByContactId(contactId)
}
