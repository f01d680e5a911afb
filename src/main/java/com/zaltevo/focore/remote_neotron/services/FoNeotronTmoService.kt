package com.zaltevo.focore.remote_neotron.services

/**
 * The carrier account service over FoNeotronTmoAccountApi. It offers no calls yet.
 */
interface FoNeotronTmoService
