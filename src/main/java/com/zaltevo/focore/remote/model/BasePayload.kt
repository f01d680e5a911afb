package com.zaltevo.focore.remote.model

import java.io.Serializable

/**
 * Base of the payloads carried by the registration requests.
 */
open class BasePayload : Serializable
