package com.zaltevo.focore.remote_paleotron.services_impl

import com.zaltevo.focore.remote_neotron.services.FoNeotronTmoService

/**
 * Empty implementation of FoNeotronTmoService.
 */
class FoPaleotronTmoServiceImpl : FoNeotronTmoService {
}
