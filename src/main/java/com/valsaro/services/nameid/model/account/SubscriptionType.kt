package com.valsaro.services.nameid.model.account

/**
 * The kinds of subscription that a feature supports, with their names on the MATA service.
 */
enum class SubscriptionType(val value: String) {
    Free("FREE"),
    Trial("TRIAL"),
    Premium("PREMIUM")
}
