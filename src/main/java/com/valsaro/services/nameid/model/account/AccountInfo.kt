/*
 * Immutable snapshot of an account's customer type, holder role and feature flags, where each
 * feature pairs an on flag with an updatable flag.
 */
package com.valsaro.services.nameid.model.account

import java.util.Date

/**
 * Only lastUpdated and customerType must be given; every flag defaults to false.
 */
data class AccountInfo(
        val lastUpdated: Date?,
        val customerType: CustomerType,
        val isPrimaryAccountHolder: Boolean = false,

        // Caller ID
        val callerIdOn: Boolean = false,
        val callerIdUpdatable: Boolean = false,

        // Scam ID
        val scamIdOn: Boolean = false,
        val scamIdUpdatable: Boolean = false,

        // Scam Block
        val scamBlockOn: Boolean = false,
        val scamBlockUpdatable: Boolean = false,

        // VMTT
        val vmttOn: Boolean = false,
        val vmttUpdatable: Boolean = false,

        val hasLegacyVvm: Boolean = false
)
