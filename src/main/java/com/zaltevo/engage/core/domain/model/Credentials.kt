package com.zaltevo.engage.core.domain.model

/** What the server issues for a number: the api key and the platform identifier. */
class ApiCredentials(val apiKey: String, val apiId: String)

/** A request to move a registration from one number to another, authorised by apiKey. */
class ChangeNumberData(
    val oldPhoneNumber: String,
    val newPhoneNumber: String,
    val carrierInfo: String?,
    val deviceIdentifier: String,
    val apiKey: String,
)
