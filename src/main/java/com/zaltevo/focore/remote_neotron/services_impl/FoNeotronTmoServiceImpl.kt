/*
 * Holds a private FoNeotronTmoAccountApi obtained from FoRemote and overrides nothing, so every
 * member of FoNeotronTmoService must already carry a default implementation.
 */
package com.zaltevo.focore.remote_neotron.services_impl

import com.zaltevo.focore.remote.FoRemote
import com.zaltevo.focore.remote_neotron.definitions.FoNeotronTmoAccountApi
import com.zaltevo.focore.remote_neotron.services.FoNeotronTmoService

/**
 * Internal; constructing it calls FoRemote.getService for FoNeotronTmoAccountApi.
 */
internal class FoNeotronTmoServiceImpl : FoNeotronTmoService {
    private val tmoAccountApi: FoNeotronTmoAccountApi =
        FoRemote.getService(FoNeotronTmoAccountApi::class.java)
}
