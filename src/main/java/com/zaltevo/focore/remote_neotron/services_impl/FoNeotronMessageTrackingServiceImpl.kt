/*
 * Keeps a private FoNeotronApi obtained from FoRemote but overrides nothing, so every member of
 * FoNeotronMessageTrackingService must already have a default body.
 */
package com.zaltevo.focore.remote_neotron.services_impl

import com.zaltevo.focore.remote.FoRemote
import com.zaltevo.focore.remote_neotron.definitions.FoNeotronApi
import com.zaltevo.focore.remote_neotron.services.FoNeotronMessageTrackingService

/**
 * Internal; constructing it calls FoRemote.getService for FoNeotronApi.
 */
internal class FoNeotronMessageTrackingServiceImpl : FoNeotronMessageTrackingService {
    private val api: FoNeotronApi = FoRemote.getService(FoNeotronApi::class.java)
}
