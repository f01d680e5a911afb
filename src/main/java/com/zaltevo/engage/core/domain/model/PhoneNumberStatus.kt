package com.zaltevo.engage.core.domain.model

/**
 * A registered number, as the RegistrationStatus table holds it: bearer is the api key the
 * server issued for it, info the carrier information sent with it.
 */
class PhoneNumberStatus(val number: String, val bearer: String, val info: String?)
