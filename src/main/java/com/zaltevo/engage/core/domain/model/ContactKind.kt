package com.zaltevo.engage.core.domain.model

/** What content is to be shown through: contacts, or anything that can show it. */
enum class ContactKind { CONTACT, ANY_TO_DISPLAY_CONTENT }
