package com.zaltevo.focore.remote_neotron.services

/**
 * Message tracking over FoNeotronApi. It offers no calls yet.
 */
interface FoNeotronMessageTrackingService
