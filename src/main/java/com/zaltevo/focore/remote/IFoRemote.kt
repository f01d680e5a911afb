/*
 * Exposes the registration service accessor that FoRemote implements.
 */
package com.zaltevo.focore.remote

import com.zaltevo.focore.remote.services.FoRegistrationService

interface IFoRemote {
    fun getRegistrationService(): FoRegistrationService
}
