package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.domain.model.Command
import com.zaltevo.engage.core.repo.ContactRepository

/** The commands the server left for this device, from source. */
class ContactRepositoryImpl(private val source: ContactRepository) : ContactRepository {
    override fun fetchContacts(id: String?, phoneNumber: String?): List<Command> = source.fetchContacts(id, phoneNumber)
}
