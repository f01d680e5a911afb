package com.valsaro.services.nameid.model

/**
 * A person from the device's contacts, as found for a phone number.
 */
data class Contact(val name: String?)
