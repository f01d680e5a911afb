package com.valsaro.services.nameid.model.lookup

import com.valsaro.services.nameid.model.CallerDetailsData

/**
 * A listener for the LookupModel realm/model of Caller information
 */
interface LookupListener {
    /**
     * Called once on subscribe with the current details, then on each non-null caller update.
     */
    fun onLookupUpdate(data: CallerDetailsData)
}
