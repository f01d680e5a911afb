package com.valsaro.services.nameid.domain.database.rnl

import com.valsaro.services.nameid.model.Caller
import com.valsaro.services.nameid.model.CallerDetailsData

/**
 * The stored callers (one per number).
 */
interface CallerDao {
    /** Stores an empty caller for the number unless one is stored; true when one was added. */
    fun addCallerByNumber(e164Number: String): Boolean

    fun addCallerIfNeeded(data: CallerDetailsData): Boolean

    /** An unmanaged copy of the caller with this id, or null. */
    fun getCallerById(id: String): Caller?
}
