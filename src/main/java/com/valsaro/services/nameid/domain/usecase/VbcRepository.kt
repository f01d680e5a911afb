/*
 * Declares registration control via register and unregister, with a one-off isRegistered check and
 * a StateFlow for observing state.
 */
package com.valsaro.services.nameid.domain.usecase

import android.content.Context
import kotlinx.coroutines.flow.StateFlow

interface VbcRepository {
    fun isRegistered(context: Context): Boolean
    fun getRegistrationState(): StateFlow<Boolean>
    fun register(context: Context)
    fun unregister(context: Context, action: String? = null)

    companion object
}
