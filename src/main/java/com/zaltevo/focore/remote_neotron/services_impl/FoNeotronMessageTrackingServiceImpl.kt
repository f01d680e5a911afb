package com.zaltevo.focore.remote_neotron.services_impl

import com.zaltevo.focore.remote.FoRemote
import com.zaltevo.focore.remote_neotron.definitions.FoNeotronApi
import com.zaltevo.focore.remote_neotron.services.FoNeotronMessageTrackingService

/**
 * Internal; constructing it calls FoRemote.instance.getService for FoNeotronApi.
 */
internal class FoNeotronMessageTrackingServiceImpl : FoNeotronMessageTrackingService {
    private val api: FoNeotronApi = FoRemote.instance.getService(FoNeotronApi::class.java)
}
